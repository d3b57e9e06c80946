/*
 * Loads the sponsors of one type for the current tournament through the list base class and shows
 * each sponsor's name beside its type.
 */
package com.norvirex.norvirex.tournament;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** The tournament's sponsors of one type. */
public class SponsorsFragment extends SectionListFragment {

    public void loadSponsors(String sponsorType) {
        load("get_tournament_sponsors", NorviRex.apiClient.getTournamentSponsors(deviceId(), token(), tournamentId(), sponsorType));
    }

    @Override
    protected String[] row(JSONObject item) {
        // optString gives an empty string for a missing key, so a sponsor without a type shows a
        // blank entry.
        return new String[]{item.optString("sponsor_name"), item.optString("sponsor_type")};
    }
}
