package com.norvirex.norvirex.tournament;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.norvirex.norvirex.NorviRex;

import org.json.JSONObject;

/** The tournament's matches; it loads them as soon as it is shown. */
public class TournamentMatchesFragment extends SectionListFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Runs each time the view is created, so a view made again also loads again.
        loadMatches(false);
    }

    /** The backend sends the whole list at once, so there is no further page to load. */
    public void loadMatches(boolean isLoadMore) {
        load("get_tournament_matches", NorviRex.apiClient.getTournamentMatches(deviceId(), token(), tournamentId()));
    }

    @Override
    protected String[] row(JSONObject item) {
        return matchRow(item);
    }

    /**
     * Shared match row: "team_a vs team_b", then "date, ground result". A missing team gives e.g.
     * "Pune Warriors vs ".
     */
    public static String[] matchRow(JSONObject match) {
        return new String[]{match.optString("team_a") + " vs " + match.optString("team_b"),
                match.optString("match_date") + ", " + match.optString("ground_name") + " " + match.optString("match_result")};
    }
}
