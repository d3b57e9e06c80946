/*
 * Builds one padded text block: the two team names and the ground from the intent, one innings
 * line per score row stored for the match, then the result.
 */
package com.norvirex.norvirex.scorecard;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.Match;
import com.norvirex.norvirex.model.MatchScore;

/** Both sides' innings of a match from the local database, and the result once there is one. */
public class ScoreBoardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Match match = getIntent().getParcelableExtra("match");
        StringBuilder board = new StringBuilder(getIntent().getStringExtra("team1") + " v " + getIntent().getStringExtra("team2"))
                .append('\n').append(getIntent().getStringExtra("groundName"));
        for (MatchScore score : NorviRex.database.getMatchScores(match.getPkMatchId()))
            board.append('\n').append(getString(R.string.innings_line, CommonUtils.getTeamName(match, score), score.getInning(), score.getTotalRun(),
                    score.getTotalWicket(), score.getOversPlayed()));
        // The result line is added only when the match has a stored result. A won-team id of 0
        // passes no winner, so resultText prints the "Match" form, while any other id prints
        // "<team> won by <winBy>" with that team's name.
        if (!CommonUtils.isEmptyString(match.getMatchResult()))
            board.append('\n').append(EndMatchDialogFragment.resultText(match.getMatchResult(), match.getWinBy(),
                    match.getFkWonTeamID() == 0 ? null : match.getTeamName(match.getFkWonTeamID())));
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(board);
        setContentView(text);
    }
}
