/*
 * Shows a single padded text naming the batting team, both openers and the bowler, all taken from
 * the launching intent's extras.
 */
package com.norvirex.norvirex.scorecard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.Player;

/** The scorecard of an innings as it starts: the batting side, the openers and the bowler. */
public class MatchScoreCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // All three player extras must be present, since each one's name is read without a null
        // check.
        Player striker = intent.getParcelableExtra("striker");
        Player nonStriker = intent.getParcelableExtra("non_striker");
        Player bowler = intent.getParcelableExtra("select_bowler");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getString(R.string.scorecard_start, intent.getStringExtra("team_name"), striker.getName(), nonStriker.getName(), bowler.getName()));
        setContentView(text);
    }
}
