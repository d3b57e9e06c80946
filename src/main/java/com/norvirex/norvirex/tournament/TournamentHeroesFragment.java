/*
 * Loads the award winners of the tournament whose id is passed in and lists each player's name
 * beside the award.
 */
package com.norvirex.norvirex.tournament;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** The tournament's award winners. */
public class TournamentHeroesFragment extends SectionListFragment {

    public void loadHeroes(int tournamentId, boolean isRefresh) {
        load("get_tournament_heroes", NorviRex.apiClient.getTournamentHeroes(deviceId(), token(), tournamentId));
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("player_name"), item.optString("award")};
    }
}
