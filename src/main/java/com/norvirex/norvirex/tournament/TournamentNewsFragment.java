/*
 * Fetches the current tournament's news and lists each story's title beside its publication value,
 * exactly as the backend sends it.
 */
package com.norvirex.norvirex.tournament;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** The tournament's news. */
public class TournamentNewsFragment extends SectionListFragment {

    public void loadNews() {
        load("get_tournament_news", NorviRex.apiClient.getTournamentNews(deviceId(), token(), tournamentId()));
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("title"), item.optString("published_on")};
    }
}
