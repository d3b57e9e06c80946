/*
 * Shows one side's squad for a match in a plain ListView and returns the player the user taps. It
 * loads the squad from the local database using the match_id and teamId extras and drops every
 * player whose id appears in the comma-separated player_ids extra. It then fills two parallel
 * lists, Player objects and their names, so a tapped position maps straight back to its Player.
 */
package com.norvirex.norvirex.matches;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.model.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a side's squad for the match from the local database, less the "player_ids" given, and
 * returns the tapped one as "Selected Player".
 */
public class TeamPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing select_bowler or team_name extra appears in the title as "null".
        setTitle(intent.getStringExtra("select_bowler") + " - " + intent.getStringExtra("team_name"));
        // String.valueOf turns a missing player_ids extra into "null", so split never receives
        // null. Ids are compared as strings, so "7" excludes player 7 but " 7" does not.
        List<String> excluded = Arrays.asList(String.valueOf(intent.getStringExtra("player_ids")).split(","));
        final List<Player> players = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Both ids fall back to 0 when the extra is absent.
        for (Player player : NorviRex.database.getSquadPlayers(intent.getIntExtra("match_id", 0), intent.getIntExtra("teamId", 0)))
            if (!excluded.contains(String.valueOf(player.getPkPlayerId()))) {
                players.add(player);
                names.add(player.getName());
            }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes players because players and names were filled in the same
            // order.
            setResult(RESULT_OK, new Intent().putExtra("Selected Player", players.get(position)));
            finish();
        });
        setContentView(list);
    }
}
