/*
 * Loads the leaderboard for the tournament the activity was started with, showing each player's
 * name over their team, runs and wickets.
 */
package com.norvirex.norvirex.tournament;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** The tournament's run scorers and wicket takers. */
public class LeaderBoardFragment extends SectionListFragment {

    public void loadLeaderboard() {
        load("get_tournament_leaderboard", NorviRex.apiClient.getTournamentLeaderboard(deviceId(), token(), tournamentId()));
    }

    @Override
    protected String[] row(JSONObject item) {
        // For instance "Tigers: 45 runs, 2 wickets"; missing numbers read as 0.
        return new String[]{item.optString("player_name"), item.optString("team_name") + ": " + item.optInt("runs") + " runs, " + item.optInt("wickets") + " wickets"};
    }
}
