/*
 * Loads the tournament's boundary list for the id passed in and shows each player's name over a
 * line of counts.
 */
package com.norvirex.norvirex.tournament;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** Fours and sixes hit by each player of the tournament. */
public class BoundaryTrackerFragment extends SectionListFragment {

    public void loadBoundaries(int tournamentId) {
        load("get_tournament_boundaries", NorviRex.apiClient.getTournamentBoundaries(deviceId(), token(), tournamentId));
    }

    @Override
    protected String[] row(JSONObject item) {
        // optInt gives 0 for a missing count, for example "3 fours, 0 sixes".
        return new String[]{item.optString("player_name"), item.optInt("fours") + " fours, " + item.optInt("sixes") + " sixes"};
    }
}
