/*
 * Asks the backend to clone the match named by the "match_id" extra, shows the two resulting
 * sides, and on Next writes the match and its playing squads to the local database before opening
 * StartInningsActivity. The fields below are the state shared between these steps:
 * setClonedMatchData and next only read them, and both return at once while the match or either
 * team is still null. A tap on Next before the clone has arrived therefore does nothing. Building
 * the intent in next also inserts one match_score row per side, so the innings screen starts with
 * both rows in place.
 */
package com.norvirex.norvirex.matches;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.database.contract.MatchTable;
import com.norvirex.norvirex.database.contract.PlayingSquadTable;
import com.norvirex.norvirex.model.Match;
import com.norvirex.norvirex.model.MatchScore;
import com.norvirex.norvirex.model.Player;
import com.norvirex.norvirex.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a match from an earlier one ("match_id"): the backend's clone gives the new match, both
 * sides and their squads (MatchCloneCallback); next stores the match locally and opens the
 * innings screen.
 */
public class StartMatchActivityNew extends AppCompatActivity {
    /**
     * The clone's state, package-private so it can be filled from outside these methods; nothing
     * here assigns it except the list initialisers.
     */
    Match match;
    Team teamA, teamB;
    /**
     * Captain ids are matched against each player's id in addSquad; a substitute id of 0 means the
     * side has none, and then no substitute row is written.
     */
    int teamACaptainId, teamBCaptainId, teamASubstituteId, teamBSubstituteId;
    /**
     * Used only for display in side(); a null captain shows as an empty name rather than failing.
     */
    Player teamACaptain, teamBCaptain;
    List<Player> teamAPlayers = new ArrayList<>(), teamBPlayers = new ArrayList<>();
    /**
     * Each team name is set on two views: the A1/B1 pair, and the A2/B2 pair that slides in.
     */
    TextView layTeamNameA1, layTeamNameB1, layTeamNameA2, layTeamNameB2, tvTeamA, tvTeamB;
    View viewVS, viewVS2, layoutMatchData, layoutButtonSaveOrNext;

    /** An animator listener whose subclasses act on the end of an animation. */
    class AnimatorEndAdapter extends AnimatorListenerAdapter {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_match_new);
        layTeamNameA1 = findViewById(R.id.layTeamNameA1);
        layTeamNameB1 = findViewById(R.id.layTeamNameB1);
        layTeamNameA2 = findViewById(R.id.layTeamNameA2);
        layTeamNameB2 = findViewById(R.id.layTeamNameB2);
        tvTeamA = findViewById(R.id.tvTeamA);
        tvTeamB = findViewById(R.id.tvTeamB);
        viewVS = findViewById(R.id.viewVS);
        viewVS2 = findViewById(R.id.viewVS2);
        layoutMatchData = findViewById(R.id.layoutMatchData);
        layoutButtonSaveOrNext = findViewById(R.id.layoutButtonSaveOrNext);
        // Bound before the clone request is sent, so Next can be tapped early; next() guards
        // against that.
        findViewById(R.id.btnNext).setOnClickListener(view -> next());
        // The intent's match_id falls back to 0 when absent. The progress dialog is created here
        // and handed to the callback along with this activity; the device id and access token
        // travel with the request.
        ApiCallManager.enqueue("clone_match", NorviRex.apiClient.cloneMatch(CommonUtils.getDeviceId(this), NorviRex.getApp().getAccessToken(),
                getIntent().getIntExtra("match_id", 0)), new MatchCloneCallback(this, CommonUtils.showProgressDialog(this, false)));
    }

    /** Shows both sides of the clone; their names slide in, and the match data opens when they are in place. */
    void setClonedMatchData() {
        if (match == null || teamA == null || teamB == null)
            return;
        layTeamNameA1.setText(teamA.getName());
        layTeamNameA2.setText(teamA.getName());
        layTeamNameB1.setText(teamB.getName());
        layTeamNameB2.setText(teamB.getName());
        // Each side's text lists the team, its captain and its players, built by side().
        tvTeamA.setText(side(teamA, teamACaptain, teamAPlayers));
        tvTeamB.setText(side(teamB, teamBCaptain, teamBPlayers));
        // Made visible before the animators start so the slide and fade are seen from their first
        // frame.
        layTeamNameA2.setVisibility(View.VISIBLE);
        layTeamNameB2.setVisibility(View.VISIBLE);
        viewVS2.setVisibility(View.VISIBLE);
        AnimatorSet slide = new AnimatorSet();
        // Translation is in pixels: A2 starts 400 px left of its place and B2 400 px right, both
        // end at 0, while viewVS2 fades from alpha 0 to 1, all together over 500 ms.
        slide.playTogether(ObjectAnimator.ofFloat(layTeamNameA2, View.TRANSLATION_X, -400, 0), ObjectAnimator.ofFloat(layTeamNameB2, View.TRANSLATION_X, 400, 0),
                ObjectAnimator.ofFloat(viewVS2, View.ALPHA, 0, 1));
        slide.setDuration(500);
        slide.addListener(new VisibilityAnimatorEndAdapter(this));
        slide.start();
    }

    /**
     * Fills the clone_side string with the team name, the captain's name and the player names
     * joined by ", ". For example, players Asha and Ben give "Asha, Ben"; an empty list gives an
     * empty string; a null captain gives "".
     */
    private String side(Team team, Player captain, List<Player> players) {
        List<String> names = new ArrayList<>();
        for (Player player : players)
            names.add(player.getName());
        return getString(R.string.clone_side, team.getName(), captain == null ? "" : captain.getName(), TextUtils.join(", ", names));
    }

    /** Opens a hidden view by growing it to its height. */
    void expand(final View view) {
        // Measures at the parent's current width, fixed, with the height unbounded, so the height
        // is what the content needs at that width. This must happen before the height is zeroed.
        // If the parent has not been laid out yet, its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        final int height = view.getMeasuredHeight();
        // Zeroed before becoming visible so the view never shows at full size before the animation
        // starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator grow = ValueAnimator.ofInt(0, height).setDuration(300);
        grow.addUpdateListener(animation -> {
            // Each frame sets the animated pixel height and requests a layout; without
            // requestLayout the new height would not be applied.
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        grow.addListener(new AnimatorEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the height goes back to WRAP_CONTENT, so later changes to the content
                // can resize the view instead of leaving it fixed at the measured pixel height.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        grow.start();
    }

    /** Stores the match, its squads and each side's first innings, then opens the innings screen. */
    private void next() {
        if (match == null || teamA == null || teamB == null)
            return;
        // Both sides' rows are collected first so all squad rows go in with one insertRecords
        // call.
        List<ContentValues> squads = new ArrayList<>();
        addSquad(squads, teamA, teamAPlayers, teamACaptainId, teamASubstituteId);
        addSquad(squads, teamB, teamBPlayers, teamBCaptainId, teamBSubstituteId);
        // The match row is written first, then the squad rows, which carry its id.
        NorviRex.database.insertRecords(MatchTable.NAME, new ContentValues[]{match.getContentValue()});
        NorviRex.database.insertRecords(PlayingSquadTable.NAME, squads.toArray(new ContentValues[0]));
        // Team implements both Parcelable and Serializable, so the casts pick the Parcelable
        // overload of putExtra. Team A's innings row goes as bat_match_detail and team B's as
        // bowl_match_detail; firstInnings inserts each row while the intent is being built.
        Intent intent = new Intent(this, StartInningsActivity.class).putExtra("FromStartMatch", true).putExtra("match", match)
                .putExtra("team_A", (Parcelable) teamA).putExtra("team_B", (Parcelable) teamB)
                .putExtra("bat_match_detail", firstInnings(teamA)).putExtra("bowl_match_detail", firstInnings(teamB));
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the innings screen does
        // not return here.
        finish();
    }

    /**
     * Adds one row per listed player; only a player whose id equals captainId gets the captain
     * flag, so if the captain is missing from the list, no row has it. A nonzero substituteId adds
     * one more row flagged as substitute. For example, 11 players and substitute 57 give 12 rows.
     */
    private void addSquad(List<ContentValues> squads, Team team, List<Player> players, int captainId, int substituteId) {
        for (Player player : players)
            squads.add(squadRow(team, player.getPkPlayerId(), player.getPkPlayerId() == captainId ? 1 : 0, 0));
        if (substituteId != 0)
            squads.add(squadRow(team, substituteId, 0, 1));
    }

    /**
     * Reads match's id, so match must be non-null; next() makes sure of that before calling it.
     */
    private ContentValues squadRow(Team team, int playerId, int isCaptain, int isSubstitute) {
        ContentValues row = new ContentValues();
        row.put(PlayingSquadTable.FK_MATCH_ID, match.getPkMatchId());
        row.put(PlayingSquadTable.FK_TEAM_ID, team.getPk_teamID());
        row.put(PlayingSquadTable.FK_PLAYER_ID, playerId);
        row.put(PlayingSquadTable.IS_CAPTAIN, isCaptain);
        row.put(PlayingSquadTable.IS_SUBSTITUTE, isSubstitute);
        return row;
    }

    /** The side's first innings: the match's first when it bats first, else its second. */
    private MatchScore firstInnings(Team team) {
        // Worked case: with fkBatFirstTeamID 12, team 12 gets inning 1 and the other side inning
        // 2. Overs start as the string "0". The caller gets back what insertMatchScore returns.
        MatchScore score = new MatchScore();
        score.setFkMatchId(match.getPkMatchId());
        score.setFkTeamId(team.getPk_teamID());
        score.setInning(team.getPk_teamID() == match.getFkBatFirstTeamID() ? 1 : 2);
        score.setOversPlayed("0");
        return NorviRex.database.insertMatchScore(score);
    }
}
