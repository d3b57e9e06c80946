/*
 * Shows a team array already fetched elsewhere, with no request of its own, listing each team's
 * name with its city.
 */
package com.norvirex.norvirex.tournament;

import org.json.JSONArray;
import org.json.JSONObject;

/** The teams of the tournament detail. */
public class TournamentTeamFragment extends SectionListFragment {

    public void setTeams(JSONArray teams, int tournamentId) {
        show(teams);
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("team_name"), item.optString("city_name")};
    }
}
