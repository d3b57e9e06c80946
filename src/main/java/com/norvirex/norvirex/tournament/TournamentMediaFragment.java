/*
 * Fetches the current tournament's photos and videos and lists each item as its caption with the
 * media URL beside it, as plain text.
 */
package com.norvirex.norvirex.tournament;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** The tournament's photos and videos. */
public class TournamentMediaFragment extends SectionListFragment {

    public void loadMedia() {
        load("get_tournament_media", NorviRex.apiClient.getTournamentMedia(deviceId(), token(), tournamentId()));
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("caption"), item.optString("media_url")};
    }
}
