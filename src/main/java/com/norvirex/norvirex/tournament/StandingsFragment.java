/*
 * Fetches the current tournament's points table and turns each team into its name and a summary
 * line of matches played, won and points.
 */
package com.norvirex.norvirex.tournament;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** The points table. */
public class StandingsFragment extends SectionListFragment {

    public void loadStandings() {
        load("get_tournament_standings", NorviRex.apiClient.getTournamentStandings(deviceId(), token(), tournamentId()));
    }

    @Override
    protected String[] row(JSONObject item) {
        // optInt gives 0 for a missing or non-numeric field, so {"team_name":"A","won":2} reads
        // "Played 0, won 2, points 0".
        return new String[]{item.optString("team_name"), "Played " + item.optInt("played") + ", won " + item.optInt("won") + ", points " + item.optInt("points")};
    }
}
