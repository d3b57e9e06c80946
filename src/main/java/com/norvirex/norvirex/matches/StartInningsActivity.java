/*
 * Lets the scorer pick the striker, non-striker and opening bowler for an innings, then passes
 * them either to the live scoring screen or back to the caller. onCreate builds the batting and
 * bowling MatchScore pair and the two Team objects from saved state or intent extras, and
 * setupScoreboard then labels the screen and decides whether forfeit is offered. Each pick comes
 * back from TeamPlayerActivity through onActivityResult, which attaches fresh batting or bowling
 * info that btnStartInnings then writes to the local database. In innings-change mode the screen
 * also handles match events, ending the match and forfeits; these run through syncMatch, and
 * SyncResultReceiver uses the shared inningEndState and isSyncing fields to choose the next step.
 */
package com.norvirex.norvirex.matches;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvirex.android.typeface.span.CustomTypefaceSpan2;
import com.norvirex.android.util.CommonUtils;
import com.norvirex.android.view.Button;
import com.norvirex.android.view.CheckBox;
import com.norvirex.android.view.EditText;
import com.norvirex.android.view.RadioButton;
import com.norvirex.android.view.SquaredImageView;
import com.norvirex.norvirex.AnalyticsTracker;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.request.MatchPauseRequest;
import com.norvirex.norvirex.api.request.ProgressRequestBody;
import com.norvirex.norvirex.api.request.SetMatchStartInningRequest;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;
import com.norvirex.norvirex.model.Match;
import com.norvirex.norvirex.model.MatchScore;
import com.norvirex.norvirex.model.Player;
import com.norvirex.norvirex.model.PlayerBattingInfo;
import com.norvirex.norvirex.model.PlayerBowlingInfo;
import com.norvirex.norvirex.model.ScoringRuleData;
import com.norvirex.norvirex.model.Team;
import com.norvirex.norvirex.scorecard.EndMatchDialogFragment;
import com.norvirex.norvirex.scorecard.MatchEventDialogFragment;
import com.norvirex.norvirex.scorecard.MatchScoreCardActivity;
import com.norvirex.norvirex.scorecard.OverCompleteFragment;
import com.norvirex.norvirex.scorecard.ScoreBoardActivity;
import com.norvirex.norvirex.scorecard.ScoreCardController;
import com.norvirex.norvirex.sync.SyncIntentService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

public class StartInningsActivity extends AppCompatActivity implements View.OnClickListener, ProgressRequestBody.UploadCallbacks,
        MatchEventDialogFragment.MatchEventListener, OverCompleteFragment.OverCompleteListener {
    /**
     * Created and registered only when changeInning is true, in onCreate or
     * onRestoreInstanceState; onDestroy unregisters it whenever it is non-null, so it must stay
     * null unless it was registered.
     */
    public SyncResultReceiver syncReceiver;
    @BindView(R.id.btnStartInnings)
    Button btnStartInnings;
    @BindView(R.id.btnForfeit)
    Button btnForfeit;
    @BindView(R.id.fabCamera)
    FloatingActionButton fabCamera;
    @BindView(R.id.viewBatsman1)
    View viewBatsman1;
    @BindView(R.id.viewBatsman2)
    View viewBatsman2;
    @BindView(R.id.viewFielder1)
    View viewFielder1;
    /**
     * Name labels inside the three player cards, looked up per card in initViews because every
     * card repeats the same child ids.
     */
    TextView bowlerNameView;
    TextView strikerNameView;
    TextView nonStrikerNameView;
    /**
     * Each stays null until its picker returns RESULT_OK; onActivityResult attaches batting or
     * bowling info that is written to the database only in btnStartInnings.
     */
    Player striker;
    Player nonStriker;
    Player bowler;
    /**
     * Score rows of the side batting and the side bowling in the innings being set up; most
     * methods take team ids, detail ids, totals and the innings number from these two.
     */
    MatchScore batMatchDetail;
    MatchScore bowlMatchDetail;
    /**
     * Chooses in onCreate how the intent extras are read, and is saved and restored with the
     * instance state.
     */
    boolean fromStartMatch;
    /**
     * True when the screen opens between innings, for example from startNextInning; it controls
     * the sync receiver, the event and end-match menu, and what Back and Up do.
     */
    boolean changeInning;
    /**
     * A new controller is built on every setupScoreboard call; it takes camera clicks, permission
     * results, unmatched activity results and instance-state saving.
     */
    ScoreCardController scoreCardController;
    SquaredImageView batsmanOneImage, batsmanTwoImage, fielderImage;
    /**
     * Score pair as received on the match-start path, before onCreate decides which of the two
     * bats first.
     */
    private MatchScore matchScoreA, matchScoreB;
    /**
     * Hold the outgoing batting and bowling rows while createInningScore swaps sides;
     * startNextInning sets them back to null.
     */
    MatchScore prevBowlScore, prevBatScore;
    /**
     * matchTeamA and matchTeamB keep the order received; on the match-start and next-innings paths
     * teamA and teamB are arranged so that teamA is the side in batMatchDetail.
     */
    private Team matchTeamA, matchTeamB, teamA, teamB;
    /**
     * Outgoing batting and bowling teams, snapshotted by declareForfeit so createInningScore can
     * swap teamA and teamB.
     */
    Team prevBowlTeam, prevBatTeam;
    @BindView(R.id.tvBattingTeam)
    TextView tvBatingTeam;
    @BindView(R.id.tvBowlingTeam)
    TextView tvBowlingTeam;
    private Match match;
    private String matchResult;
    /**
     * Set to true when a match end is sent online; the receiver passes it to endInning as the
     * match-end flag.
     */
    private boolean isSyncing;
    /**
     * pkMatchDetId of the side picked as winner in the end-match dialog; 0 means no winner, as for
     * a draw, an abandonment or no pick yet.
     */
    private int winnerMatchDetId = 0;
    /**
     * Becomes 1 after undoInning or a match-end endInning succeeds; it is sent as is_match_end,
     * and a successful sync with this value at 1 opens the match summary.
     */
    private int inningEndState = 0;
    private boolean pendingEnd;
    /**
     * Passed through unchanged to the next screen; every read falls back to 2 when the key is
     * absent.
     */
    private int matchSyncBall;
    /**
     * Tells onRestoreInstanceState whether onCreate has already read the saved bundle, so the
     * fields are not loaded twice.
     */
    private boolean stateRestored = false;
    private int videoAnalystFlag;
    /**
     * When true, onCreate uses the given score pair and teams as they are and does not re-decide
     * who bats first.
     */
    private boolean resumeScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.prepareActivity();
        setContentView(R.layout.activity_start_innings);
        // Binding must happen before initViews, which reads the bound card views.
        ButterKnife.bind(this);

        // The action bar is assumed to exist here; setTitle below checks it for null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        // Goes through the overridden setTitle, which applies a typeface span to the title.
        setTitle(getString(R.string.title_start_innings_activity));

        // Recreation path: reads the same keys that onSaveInstanceState writes and marks
        // stateRestored so onRestoreInstanceState skips a second read.
        if (savedInstanceState != null) {
            Logger.d("RECALL");
            stateRestored = true;
            fromStartMatch = savedInstanceState.getBoolean("FromStartMatch", false);
            changeInning = savedInstanceState.getBoolean("extra_change_inning", false);

            // bat_bowl_score_matchDetail
            batMatchDetail = savedInstanceState.getParcelable("bat_match_detail");
            bowlMatchDetail = savedInstanceState.getParcelable("bowl_match_detail");

            matchScoreA = savedInstanceState.getParcelable("matchScoreA");
            matchScoreB = savedInstanceState.getParcelable("matchScoreB");

            match = savedInstanceState.getParcelable("match");
            teamA = savedInstanceState.getParcelable("team_A");
            teamB = savedInstanceState.getParcelable("team_B");
            matchTeamA = savedInstanceState.getParcelable("teamA");
            matchTeamB = savedInstanceState.getParcelable("teamB");
            striker = savedInstanceState.getParcelable("striker");
            nonStriker = savedInstanceState.getParcelable("nonStriker");
            bowler = savedInstanceState.getParcelable("bowler");

            // Same fallback of 2 as the intent path, so a missing value matches whether it came
            // from state or extras.
            matchSyncBall = savedInstanceState.getInt("match_sync_ball", 2);
            videoAnalystFlag = savedInstanceState.getInt("extra_is_video_analyst", 0);
            resumeScore = savedInstanceState.getBoolean("resume_score", false);
            // A recreated instance starts with a null receiver, so it must be registered again if
            // the screen is still in innings-change mode.
            if (changeInning) {
                syncReceiver = new SyncResultReceiver();
                registerSyncReceiver();
            }

            // Rebuilds the options menu, whose visible items depend on the restored changeInning
            // and match values.
            invalidateOptionsMenu();

            // Redraws any restored picks; otherwise the cards keep the placeholder prompts set in
            // initViews.
            if (striker != null) {
                CommonUtils.loadImage(this, striker.getPhoto(), batsmanOneImage, true, false, -1, false, null, "m", "user_profile/");
                strikerNameView.setText(striker.getName());
            }
            if (nonStriker != null) {
                CommonUtils.loadImage(this, nonStriker.getPhoto(), batsmanTwoImage, true, false, -1, false, null, "m", "user_profile/");
                nonStrikerNameView.setText(nonStriker.getName());
            }

            if (bowler != null) {
                CommonUtils.loadImage(this, bowler.getPhoto(), fielderImage, true, false, -1, false, null, "m", "user_profile/");
                bowlerNameView.setText(bowler.getName());
            }
        } else {
            stateRestored = false;
            // The intent must carry extras here, because getExtras() is dereferenced without a
            // null check.
            fromStartMatch = getIntent().getExtras().getBoolean("FromStartMatch", false);
            changeInning = getIntent().getExtras().getBoolean("extra_change_inning", false);

            // There are three entry paths: the next innings (FromStartMatch with
            // extra_change_inning), the start or resume of a match (FromStartMatch only), and a
            // caller that waits for a result.
            if (fromStartMatch) {
                if (changeInning) {
                    // bat_bowl_score_matchDetail
                    batMatchDetail = getIntent().getParcelableExtra("bat_match_detail");
                    // Between innings the pair already comes ordered as batting and bowling, so
                    // the teams are taken as given and matchTeamA and matchTeamB mirror them.
                    bowlMatchDetail = getIntent().getParcelableExtra("bowl_match_detail");
                    match = getIntent().getParcelableExtra("match");
                    teamA = getIntent().getParcelableExtra("team_A");
                    teamB = getIntent().getParcelableExtra("team_B");
                    matchTeamA = teamA;
                    matchTeamB = teamB;
                    // The field is assigned before registerSyncReceiver, which registers whatever
                    // the field holds.
                    syncReceiver = new SyncResultReceiver();
                    matchSyncBall = getIntent().getIntExtra("match_sync_ball", 2);
                    videoAnalystFlag = getIntent().getIntExtra("extra_is_video_analyst", 0);
                    registerSyncReceiver();
                } else {
                    matchTeamA = getIntent().getParcelableExtra("team_A");
                    matchTeamB = getIntent().getParcelableExtra("team_B");

                    match = getIntent().getParcelableExtra("match");
                    matchScoreA = getIntent().getParcelableExtra("bat_match_detail");
                    matchScoreB = getIntent().getParcelableExtra("bowl_match_detail");
                    matchSyncBall = getIntent().getIntExtra("match_sync_ball", 2);
                    videoAnalystFlag = getIntent().getIntExtra("extra_is_video_analyst", 0);
                    resumeScore = getIntent().getExtras().getBoolean("resume_score", false);
                    // On a resumed match the pair and teams are trusted as already ordered; only a
                    // fresh start sorts them out below.
                    if (resumeScore) {
                        teamA = matchTeamA;
                        teamB = matchTeamB;
                        batMatchDetail = matchScoreA;
                        bowlMatchDetail = matchScoreB;
                    } else {
                        // A fresh start forces inning 1, then picks the batting row by comparing
                        // the bat-first team id with matchScoreA's team. For example, if the
                        // bat-first team id is 12 and matchScoreA belongs to team 12, matchScoreA
                        // bats; otherwise matchScoreB bats.
                        match.setCurrentInning(1);
                        if (match.getFkBatFirstTeamID() == matchScoreA.getFkTeamId()) {//teamA first bat
                            batMatchDetail = matchScoreA;//first bat team score
                            bowlMatchDetail = matchScoreB;
                            // Teams are matched to the batting row by id, apart from the score
                            // order. For example, if the batting row is team 12, matchTeamA is id
                            // 30 and matchTeamB is id 12, then teamA becomes matchTeamB.
                            if (batMatchDetail.getFkTeamId() == matchTeamA.getPk_teamID()) {
                                teamA = matchTeamA;
                                teamB = matchTeamB;
                            } else {
                                teamA = matchTeamB;
                                teamB = matchTeamA;
                            }
                        } else {
                            batMatchDetail = matchScoreB;//first bat team score
                            bowlMatchDetail = matchScoreA;
                            if (batMatchDetail.getFkTeamId() == matchTeamA.getPk_teamID()) {
                                teamA = matchTeamA;
                                teamB = matchTeamB;
                            } else {
                                teamA = matchTeamB;
                                teamB = matchTeamA;
                            }
                        }
                    }
                }
            } else {
                // bat_bowl_score_matchDetail
                batMatchDetail = getIntent().getParcelableExtra("bat_match_detail");
                // The result-returning path also takes the pair and teams exactly as the caller
                // sent them.
                bowlMatchDetail = getIntent().getParcelableExtra("bowl_match_detail");
                match = getIntent().getParcelableExtra("match");
                teamA = getIntent().getParcelableExtra("team_A");
                teamB = getIntent().getParcelableExtra("team_B");
                matchTeamA = teamA;
                matchTeamB = teamB;
            }
        }

        // Runs on every path after the fields are set; it dereferences match, so every path must
        // supply one.
        setupScoreboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created only where it is registered at the same time, so a non-null
        // field means unregistering is valid.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
        }
    }

    private void registerSyncReceiver() {
        // Listens only for the action intent_sync_event_broadcast, whose extras SyncResultReceiver
        // reads.
        IntentFilter filter = new IntentFilter("intent_sync_event_broadcast");
        // From API 33 a runtime receiver can be flagged; RECEIVER_NOT_EXPORTED stops other apps
        // from delivering this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(syncReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncReceiver, filter);
        }
    }

    private void initViews() {
        // Clicks on all three cards go to onClick, which opens the picker for that slot.
        viewFielder1.setOnClickListener(this);
        viewBatsman1.setOnClickListener(this);
        viewBatsman2.setOnClickListener(this);

        //Batting Player One
        batsmanOneImage = viewBatsman1.findViewById(com.norvirex.grandpl.R.id.imgPlayer);
        batsmanTwoImage = viewBatsman2.findViewById(com.norvirex.grandpl.R.id.imgPlayer);
        fielderImage = viewFielder1.findViewById(com.norvirex.grandpl.R.id.imgPlayer);

        strikerNameView = viewBatsman1.findViewById(com.norvirex.grandpl.R.id.tvPlayerName);
        nonStrikerNameView = viewBatsman2.findViewById(com.norvirex.grandpl.R.id.tvPlayerName);
        bowlerNameView = viewFielder1.findViewById(com.norvirex.grandpl.R.id.tvPlayerName);

        // Placeholder prompts that stay until a picker returns a player.
        strikerNameView.setText(getString(R.string.select_striker));
        nonStrikerNameView.setText(getString(R.string.select_non_striker));
        bowlerNameView.setText(getString(R.string.select_bowler));
    }

    private void setupScoreboard() {
        // Both labels come from CommonUtils.getTeamName for the given score row, so they follow
        // the batting and bowling rows rather than teamA and teamB.
        tvBatingTeam.setText(String.format("Batting - %s", CommonUtils.getTeamName(match, batMatchDetail)));
        tvBowlingTeam.setText(String.format("Bowling - %s", CommonUtils.getTeamName(match, bowlMatchDetail)));

        // The camera button is always shown, and its clicks are passed to scoreCardController.
        fabCamera.setVisibility(View.VISIBLE);
        fabCamera.setOnClickListener(this);

        // Forfeit is offered only when the match inning value is 2, the batting row is not a
        // follow-on and leads by more than 0, and the current innings is 2 or 3. For example,
        // current innings 3 with leadBy 40 shows the button; leadBy 0 hides it.
        if (match.getInning() == 2 && batMatchDetail != null && batMatchDetail.getIsFollowOn() == 0 && batMatchDetail.getLeadBy() > 0 && (match.getCurrentInning() == 2 || match.getCurrentInning() == 3)) {
            btnForfeit.setVisibility(View.VISIBLE);
        } else {
            btnForfeit.setVisibility(View.GONE);
        }

        // Built after match is set because it needs the match id; every call replaces any earlier
        // controller.
        scoreCardController = new ScoreCardController(this, match.getPkMatchId());
    }

    @Override
    public void onStop() {
        // cancel all api calls tagged for media upload
        ApiCallManager.cancelCall("upload_media");

        // Calls tagged upload_media are cancelled before the base onStop runs, each time the
        // screen leaves view.
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scorecard, menu);
        // The first item of menu_scorecard holds a submenu with the event and end-match entries,
        // and the whole group is hidden unless the screen is in innings-change mode.
        final MenuItem alertMenuItem = menu.getItem(0);

        final Menu sub_menu = menu.getItem(0).getSubMenu();
        final MenuItem navEvent = sub_menu.findItem(R.id.navEvent);
        final MenuItem navEndMatch = sub_menu.findItem(R.id.navEndMatch);
        if (changeInning) {
            alertMenuItem.setVisible(true);
            // Match events are always offered in innings-change mode; ending the match is offered
            // only when the match inning value is 2.
            if (match.getInning() == 2) {
                navEvent.setVisible(true);
                navEndMatch.setVisible(true);
            } else {
                navEvent.setVisible(true);
                navEndMatch.setVisible(false);
            }
        } else {
            alertMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(sub_menu);
    }

    /**
     * Builds the end-match dialog. With a match inning value of 1 it offers abandon and all-out
     * checkboxes; with 2 it offers a radio group of draw or lead wins. In both cases the two team
     * cards pick an outright winner, and the positive button hands the result to showEndDialog.
     */
    private void showEndMatchOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle);
        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.raw_dialog_end_match, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        TextView tvTitle = view.findViewById(com.norvirex.grandpl.R.id.tvTitle);
        TextView tvDesc = view.findViewById(R.id.tvDesc);
        TextView tvDrawnTitle = view.findViewById(R.id.tvDrawnTitle);
        EditText edtReason = view.findViewById(R.id.edtReason);
        CheckBox cbMatchDrawn = view.findViewById(R.id.cbMatchDrawn);
        CheckBox cbIsAllOut = view.findViewById(R.id.cbIsAllOut);
        RadioGroup rgMatchDrawn = view.findViewById(R.id.rgMatchDrawn);
        RadioButton rbMatchDrawn = view.findViewById(R.id.rbMatchDrawn);
        RadioButton rbTeamAWin = view.findViewById(R.id.rbTeamAWin);
        RadioButton rbTeamBWin = view.findViewById(R.id.rbTeamBWin);

        edtReason.setVisibility(View.VISIBLE);
        cbMatchDrawn.setChecked(false);
        cbMatchDrawn.setVisibility(View.VISIBLE);
        // The same checkbox reads as abandon or drawn depending on the match inning value, though
        // it is hidden again below when that value is 2.
        cbMatchDrawn.setText(getString(match.getInning() == 1 ? R.string.title_match_abandon : R.string.opt_match_drawn));
        tvTitle.setText(getString(R.string.title_match_result));
        tvDesc.setText(getString(R.string.title_select_won_team));
        tvDesc.setVisibility(View.VISIBLE);
        tvDrawnTitle.setVisibility(View.VISIBLE);

        // These are the dialog's own team cards; they reuse the card ids and hide the activity
        // fields of the same name inside this method.
        final View viewBatsman1 = view.findViewById(R.id.viewBatsman1);
        final View viewBatsman2 = view.findViewById(R.id.viewBatsman2);
        // With a match inning value of 2 the radio group replaces the drawn checkbox, and each
        // team label is formatted from team_win_inning_lead with the team name.
        if (match.getInning() == 2) {
            cbMatchDrawn.setVisibility(View.GONE);
            rgMatchDrawn.setVisibility(View.VISIBLE);
            rbTeamAWin.setText(getString(R.string.team_win_inning_lead, teamA.getName()));
            rbTeamBWin.setText(getString(R.string.team_win_inning_lead, teamB.getName()));

            rgMatchDrawn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Radio choices and card picks exclude each other: a radio choice clears the
                    // winner and both card selections and copies its label into the reason box, so
                    // the reason is never empty after a choice.
                    StartInningsActivity.this.winnerMatchDetId = 0;
                    if (group.getCheckedRadioButtonId() == rbTeamAWin.getId()) {
                        edtReason.setText(rbTeamAWin.getText().toString());
                        edtReason.setSelection(edtReason.getText().length());
                    } else if (group.getCheckedRadioButtonId() == rbTeamBWin.getId()) {
                        edtReason.setText(rbTeamBWin.getText().toString());
                        edtReason.setSelection(edtReason.getText().length());
                    } else {
                        edtReason.setText(rbMatchDrawn.getText().toString());
                        edtReason.setSelection(edtReason.getText().length());
                    }

                    deselectCard(viewBatsman1);
                    deselectCard(viewBatsman2);
                }
            });
        } else {
            // With a match inning value of 1 the all-out box starts checked, so an outright win
            // marks the batting row all out unless the box is unchecked.
            cbMatchDrawn.setVisibility(View.VISIBLE);
            cbIsAllOut.setVisibility(View.VISIBLE);
            cbIsAllOut.setChecked(true);

            rgMatchDrawn.setVisibility(View.GONE);
        }

        // A one-element array lets the card listeners store the margin text that the positive
        // button later reads.
        final String[] resultText = {""};
        // Reset so that a winner from an earlier dialog does not carry over into this one.
        winnerMatchDetId = 0;
        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batMatchDetail == null) {
                    CommonUtils.showToast(StartInningsActivity.this, getString(R.string.something_wrong_try_other), 1, true);
                    return;
                }
                // Picking the batting side's card sets the margin to the wickets left, which is
                // the player count minus 1 minus the wickets fallen. For example, 11 players and 4
                // down gives "6 wickets", and 9 down gives "1 wicket".
                int totalWicket = 0;
                totalWicket = NorviRex.getApp().database.getPlayerCount(batMatchDetail.getFkMatchId(), batMatchDetail.getFkTeamId());
                resultText[0] = (totalWicket - 1 - batMatchDetail.getTotalWicket()) > 1 ? (totalWicket - 1 - batMatchDetail.getTotalWicket()) + " wickets" : (totalWicket - 1 - batMatchDetail.getTotalWicket()) + " wicket";
                // A card pick clears the draw or abandon choice and, for a match inning value of
                // 2, the radios and the reason text as well.
                if (match.getInning() == 1) {
                    cbMatchDrawn.setChecked(false);
                } else {
                    rbMatchDrawn.setChecked(false);
                    rbTeamAWin.setChecked(false);
                    rbTeamBWin.setChecked(false);
                    rgMatchDrawn.clearCheck();
                    edtReason.setText("");
                }

                selectCard(viewBatsman1);
                deselectCard(viewBatsman2);
                // The batting row's detail id marks the batting side as winner.
                winnerMatchDetId = batMatchDetail.getPkMatchDetId();
            }
        };
        viewBatsman1.setOnClickListener(onClickListener1);

        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batMatchDetail == null) {
                    CommonUtils.showToast(StartInningsActivity.this, getString(R.string.something_wrong_try_other), 1, true);
                    return;
                }
                // Picking the bowling side's card sets the margin to the bowling total minus the
                // batting total, floored at 0. For example, 180 and 150 gives "30 runs", and 150
                // and 180 gives "0 run".
                int run = bowlMatchDetail.getTotalRun() - batMatchDetail.getTotalRun();
                if (run < 0) {
                    run = 0;
                }
                resultText[0] = (run) + (run > 1 ? " runs" : " run");
                if (match.getInning() == 1) {
                    cbMatchDrawn.setChecked(false);
                } else {
                    rbMatchDrawn.setChecked(false);
                    rbTeamAWin.setChecked(false);
                    rbTeamBWin.setChecked(false);
                    rgMatchDrawn.clearCheck();
                    edtReason.setText("");
                }
                selectCard(viewBatsman2);
                deselectCard(viewBatsman1);
                // The bowling row's detail id marks the bowling side as winner.
                winnerMatchDetId = bowlMatchDetail.getPkMatchDetId();
            }
        };
        viewBatsman2.setOnClickListener(onClickListener2);

        // Checking drawn or abandon clears the winner, both card selections and the all-out box;
        // with a match inning value of 1 it also copies its label into the reason box. Unchecking
        // it clears the reason.
        cbMatchDrawn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    winnerMatchDetId = 0;
                    deselectCard(viewBatsman1);
                    deselectCard(viewBatsman2);

                    cbIsAllOut.setChecked(false);
                    if (StartInningsActivity.this.match.getInning() == 1) {
                        edtReason.setText(cbMatchDrawn.getText().toString());
                        edtReason.setSelection(edtReason.getText().length());
                    }
                } else {
                    edtReason.setText("");
                }
            }
        });

        // Checking all-out unchecks drawn, and the drawn listener then clears the reason text.
        cbIsAllOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbMatchDrawn.setChecked(false);
                }
            }
        });
        // The dialog cards show team names and logos, so teamA and teamB must both be set before
        // this dialog opens.
        ImageView imgPlayerA = viewBatsman1.findViewById(com.norvirex.grandpl.R.id.imgPlayer);
        ImageView imgPlayerB = viewBatsman2.findViewById(com.norvirex.grandpl.R.id.imgPlayer);
        TextView tvPlayerNameA = viewBatsman1.findViewById(com.norvirex.grandpl.R.id.tvPlayerName);
        TextView tvPlayerNameB = viewBatsman2.findViewById(com.norvirex.grandpl.R.id.tvPlayerName);

        tvPlayerNameA.setText(teamA.getName());
        tvPlayerNameB.setText(teamB.getName());
        CommonUtils.loadImage(this, teamA.getTeamLogoUrl(), imgPlayerA, true, false, -1, false, null, "m", "team_logo/");
        CommonUtils.loadImage(this, teamB.getTeamLogoUrl(), imgPlayerB, true, false, -1, false, null, "m", "team_logo/");


        final Button btnNegative = view.findViewById(com.norvirex.grandpl.R.id.btnNegative);
        btnNegative.setVisibility(View.VISIBLE);
        // Cancel only closes the dialog; the all-out flag is written only by the positive button.
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button btnPositive = view.findViewById(com.norvirex.grandpl.R.id.btnPositive);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a match inning value of 1 and all-out checked, the batting row is saved as
                // all out before the winner checks below, so the flag is stored even when a toast
                // then keeps the dialog open.
                if (match.getInning() == 1 && cbIsAllOut.isChecked()) {
                    batMatchDetail.setIsAllOut(1);
                    NorviRex.getApp().database.updateMatchScore(batMatchDetail.getPkMatchDetId(), batMatchDetail.getContentValues());
                }
                // A card pick always wins here: the margin is joined with any reason text, for
                // example "6 wickets (rain)", under the category "Resulted".
                if (winnerMatchDetId != 0) {
                    dialog.dismiss();
                    showEndDialog(resultText[0] + (!CommonUtils.isEmptyString(edtReason.getText().toString()) ? (" (" + edtReason.getText().toString() + ")") : ""), "Resulted", winnerMatchDetId);
                } else if (match.getInning() == 1) {
                    if (cbMatchDrawn.isChecked()) {
                        String reason = CommonUtils.isEmptyString(edtReason.getText().toString()) ? "Abandoned" : edtReason.getText().toString();
                        dialog.dismiss();
                        showEndDialog(reason, "Abandoned", 0);
                    } else {
                        CommonUtils.showToast(StartInningsActivity.this, getString(R.string.select_win_team), 1, false);
                    }
                } else {
                    // With a match inning value of 2, a radio choice and non-empty reason text are
                    // required. Every radio choice, the team lead wins included, is passed with
                    // the category "Drawn" and winner 0, and the reason text becomes the wonBy
                    // text.
                    if (!rbMatchDrawn.isChecked() && !rbTeamAWin.isChecked() && !rbTeamBWin.isChecked()) {
                        CommonUtils.showToast(StartInningsActivity.this, getString(R.string.select_win_team), 1, false);
                    } else if (!CommonUtils.isEmptyString(edtReason.getText().toString())) {
                        dialog.dismiss();
                        String reason = edtReason.getText().toString();
                        showEndDialog(reason, "Drawn", 0);
                    } else {
                        CommonUtils.showToast(StartInningsActivity.this, getString(R.string.select_win_team), 1, false);
                    }
                }
            }
        });

        dialog.show();
    }

    private void selectCard(View v) {
        // The view must be a CardView holding imgSelected and cvSelectedBackground children; a
        // selected card is tinted green, shows its tick and rises to elevation 10.
        CardView mCardView = (CardView) v;
        mCardView.setCardBackgroundColor(ContextCompat.getColor(StartInningsActivity.this, R.color.green_background_color));
        v.findViewById(R.id.imgSelected).setVisibility(View.VISIBLE);
        v.findViewById(R.id.cvSelectedBackground).setVisibility(View.VISIBLE);
        mCardView.setCardElevation(10.0F);
    }

    private void deselectCard(View v) {
        // Undoes selectCard: white background, hidden tick and backdrop, and elevation back to 4.
        CardView mCardView = (CardView) v;
        mCardView.setCardBackgroundColor(ContextCompat.getColor(StartInningsActivity.this, android.R.color.white));
        v.findViewById(R.id.imgSelected).setVisibility(View.GONE);
        v.findViewById(R.id.cvSelectedBackground).setVisibility(View.GONE);
        mCardView.setCardElevation(4.0F);
    }

    private void showEndDialog(String wonBy, String reason, int winTeamDetId) {
        // wonBy is the margin text and reason the result category. With a match inning value of 1
        // both go to the non-cancelable EndMatchDialogFragment unchanged, and the team name is
        // chosen by comparing the winner with the batting row's detail id.
        if (match.getInning() == 1) {
            EndMatchDialogFragment dialogFragment = EndMatchDialogFragment.newInstance();
            dialogFragment.setCancelable(false);
            dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bat_match_detail", batMatchDetail);
            bundle.putParcelable("bowl_match_detail", bowlMatchDetail);
            bundle.putParcelable("match", this.match);
            if (reason != null) {
                bundle.putString("extra_end_reason", reason);
            }

            if (wonBy != null) {
                bundle.putString("wonBy", wonBy);
            }

            if (winTeamDetId != 0) {
                bundle.putString("team_name", winTeamDetId == batMatchDetail.getPkMatchDetId() ? CommonUtils.getTeamName(this.match, this.batMatchDetail) : CommonUtils.getTeamName(this.match, this.bowlMatchDetail));
                bundle.putInt("win_team_match_detail_id", winTeamDetId);
            }
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), "Dialog Fragment");
        } else if (match.getInning() == 2) {
            if (reason != null && reason.equalsIgnoreCase("Drawn")) {
                // a drawn result keeps the given wonBy
            } else {
                //check if batting team won by wicket or followon
                int maxWicket = NorviRex.getApp().database.getPlayerCount(batMatchDetail.getFkMatchId(), batMatchDetail.getFkTeamId());
                // Wicket checks treat the innings player count minus 1 as all out; maxWicket is
                // used for wickets left when the batting side wins.
                int inningPlayerCount = NorviRex.getApp().database.getInningPlayerCount(batMatchDetail.getFkMatchId(), batMatchDetail.getFkTeamId(), batMatchDetail.getInning());
                // With no winner picked, the outcome is decided by the current innings; a case
                // that fits nothing leaves the category null and shows no dialog.
                if (winTeamDetId == 0) {
                    // Follow-on batting side still behind in innings 3: the margin is the bowling
                    // team's total minus the batting team's total across the match. For example,
                    // 420 and 300 gives "an innings and 120 runs" to the bowling side, and equal
                    // totals give a draw.
                    if (batMatchDetail.getIsFollowOn() == 1 && match.getCurrentInning() == 3 && batMatchDetail.getTrailBy() > 0) {
                        int currentInningRun = NorviRex.getApp().database.getTeamTotalRuns(bowlMatchDetail.getFkTeamId(), match.getPkMatchId());
                        int run = currentInningRun - NorviRex.getApp().database.getTeamTotalRuns(batMatchDetail.getFkTeamId(), match.getPkMatchId());
                        winTeamDetId = run == 0 ? 0 : bowlMatchDetail.getPkMatchDetId();
                        reason = run == 0 ? "Drawn" : "Resulted";
                        wonBy = run == 0 ? "Drawn" : match.getCurrentInning() == 3 ? "an innings and " + (run > 1 ? run + " runs" : run + " run") : (run > 1 ? run + " runs" : run + " run");
                        Logger.d("reason-1 " + reason);
                        Logger.d("wonBy-1 " + wonBy);
                    } else if (match.getCurrentInning() == 3 && batMatchDetail.getIsFollowOn() == 0 && batMatchDetail.getTrailBy() > 0 && batMatchDetail.getTotalWicket() >= inningPlayerCount - 1) {
                        int currentInningRun = NorviRex.getApp().database.getTeamTotalRuns(bowlMatchDetail.getFkTeamId(), match.getPkMatchId());
                        int run = currentInningRun - NorviRex.getApp().database.getTeamTotalRuns(batMatchDetail.getFkTeamId(), match.getPkMatchId());
                        reason = run == 0 ? "Drawn" : "Resulted";
                        wonBy = run == 0 ? "Drawn" : "an innings and " + (run > 1 ? run + " runs" : run + " run");
                        winTeamDetId = run == 0 ? 0 : bowlMatchDetail.getPkMatchDetId();
                    } else if (match.getCurrentInning() == 4) {
                        int maxWicketInMatch = maxWicket - 1;
                        int currentInningRun = NorviRex.getApp().database.getTeamTotalRuns(batMatchDetail.getFkTeamId(), match.getPkMatchId());
                        int otherTeamRun = NorviRex.getApp().database.getTeamTotalRuns(bowlMatchDetail.getFkTeamId(), match.getPkMatchId());
                        if (currentInningRun > otherTeamRun) {
                            winTeamDetId = batMatchDetail.getPkMatchDetId();
                            reason = "Resulted";
                            int wicket = maxWicketInMatch - batMatchDetail.getTotalWicket();
                            wonBy = wicket > 1 ? wicket + " wickets" : wicket + " wicket";
                            Logger.d("reason-2 " + reason);
                            Logger.d("wonBy-2 " + wonBy);
                        } else if (batMatchDetail.getTotalWicket() >= inningPlayerCount - 1) {
                            int run = NorviRex.getApp().database.getTeamTotalRuns(bowlMatchDetail.getFkTeamId(), match.getPkMatchId()) - NorviRex.getApp().database.getTeamTotalRuns(batMatchDetail.getFkTeamId(), match.getPkMatchId());
                            reason = run == 0 ? "Tie" : "Resulted";
                            wonBy = run == 0 ? "Tie" : (run > 1 ? run + " runs" : run + " run");
                            winTeamDetId = run == 0 ? 0 : bowlMatchDetail.getPkMatchDetId();
                            Logger.d("reason-3 " + reason);
                            Logger.d("wonBy-3 " + wonBy);
                        } else {
                            reason = null;
                            wonBy = null;
                        }
                    } else {
                        reason = null;
                        wonBy = null;
                    }
                } else if (winTeamDetId == batMatchDetail.getPkMatchDetId()) {//bat won
                    int wicket = (maxWicket - 1) - batMatchDetail.getTotalWicket();
                    reason = "Resulted";
                    wonBy = wicket > 1 ? wicket + " wickets" : wicket + " wicket";

                } else if (winTeamDetId == bowlMatchDetail.getPkMatchDetId()) {//bowl won
                    reason = "Resulted";
                    int otherTeamRun = NorviRex.getApp().database.getTeamTotalRuns(bowlMatchDetail.getFkTeamId(), match.getPkMatchId());
                    int run = otherTeamRun - NorviRex.getApp().database.getTeamTotalRuns(batMatchDetail.getFkTeamId(), match.getPkMatchId());
                    if (run < 0) {
                        run = 0;
                    }
                    wonBy = run > 1 ? run + " runs" : run + " run";
                } else {
                    reason = null;
                    wonBy = null;
                }
            }
            // The dialog opens only when a category was decided; the team name and winner id are
            // added only when there is both margin text and a non-zero winner.
            if (reason != null) {
                EndMatchDialogFragment dialogFragment = EndMatchDialogFragment.newInstance();
                dialogFragment.setCancelable(false);
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                Bundle bundle = new Bundle();
                bundle.putParcelable("bat_match_detail", batMatchDetail);
                bundle.putParcelable("bowl_match_detail", bowlMatchDetail);
                bundle.putParcelable("match", match);
                if (reason != null) {
                    bundle.putString("extra_end_reason", reason);
                }
                if (wonBy != null) {
                    bundle.putString("wonBy", wonBy);
                    if (winTeamDetId != 0) {
                        bundle.putString("team_name", winTeamDetId == batMatchDetail.getPkMatchDetId() ? CommonUtils.getTeamName(this.match, this.batMatchDetail) : CommonUtils.getTeamName(this.match, this.bowlMatchDetail));
                        bundle.putInt("win_team_match_detail_id", winTeamDetId);
                    }
                }
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), "Dialog Fragment");
            }
        }
    }

    private void openScoreBoard() {
        // Returns silently when any of the three is missing, because the extras below read all
        // three.
        if (match == null || batMatchDetail == null || bowlMatchDetail == null) {
            return;
        }
        Intent it = new Intent(this, ScoreBoardActivity.class);
        it.putExtra("groundName", NorviRex.getApp().database.getGroundName(match.getFkGroundId()));
        it.putExtra("match", match);
        it.putExtra("match_id", match.getPkMatchId());
        it.putExtra("bat_match_detail", batMatchDetail);
        it.putExtra("bowl_match_detail", bowlMatchDetail);
        // ScoreBoardActivity gets team1, teamId_A and team_A_logo as the side that batted first,
        // so the pairs are swapped when the current batting row is not that side.
        if (match.getFkBatFirstTeamID() == batMatchDetail.getFkTeamId()) {//team 1
            it.putExtra("team1", CommonUtils.getTeamName(match, batMatchDetail));
            it.putExtra("team2", CommonUtils.getTeamName(match, bowlMatchDetail));
            it.putExtra("teamId_A", batMatchDetail.getFkTeamId());
            it.putExtra("teamId_B", bowlMatchDetail.getFkTeamId());
            it.putExtra("team_A_logo", teamA.getTeamLogoUrl());
            it.putExtra("team_B_logo", teamB.getTeamLogoUrl());
        } else {
            it.putExtra("team2", CommonUtils.getTeamName(match, batMatchDetail));
            it.putExtra("team1", CommonUtils.getTeamName(match, bowlMatchDetail));
            it.putExtra("teamId_A", bowlMatchDetail.getFkTeamId());
            it.putExtra("teamId_B", batMatchDetail.getFkTeamId());
            Logger.v("teamBowling", "= " + CommonUtils.getTeamName(match, bowlMatchDetail));
            it.putExtra("team_A_logo", teamB.getTeamLogoUrl());
            it.putExtra("team_B_logo", teamA.getTeamLogoUrl());

        }
        startActivity(it);
        // The transition is applied after startActivity so that it affects the opening screen.
        CommonUtils.applyActivityTransition(this, true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Up in innings-change mode syncs with leave_scoring set and leaves the next step to
        // SyncResultReceiver; otherwise it asks for confirmation to leave.
        if (id == android.R.id.home) {
            if (changeInning) {
                syncMatch(true, 0, false);
            } else {
                confirmLeave();
            }
        } else if (id == R.id.action_scorecard) {
            openScoreBoard();
        }else if (id == R.id.navEvent) {
            // The event picker gets the match; a chosen event comes back through onEventSelected,
            // which this class implements as its MatchEventListener.
            FragmentManager fm = getSupportFragmentManager();
            MatchEventDialogFragment eventDialogFragment = MatchEventDialogFragment.newInstance();
            eventDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            Bundle bundle = new Bundle();
            bundle.putParcelable("match", StartInningsActivity.this.match);
            eventDialogFragment.setArguments(bundle);
            eventDialogFragment.show(fm, "fragment_alert");

        }else if (id == R.id.navEndMatch) {
            showEndMatchOptions();
        }

        // The base handler is still called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    public void confirmLeave() {
        // Yes closes the screen and drops any picks not yet saved; No only dismisses the alert.
        DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        CommonUtils.showAlert(this, getString(R.string.leve_start_match_title), getString(R.string.alert_msg_confirmed_leave_start_match), "YES", "NO", btnListener, true);
    }

    @Override
    public void onBackPressed() {
        // Between innings, Back with both score rows present syncs first and leaves the next step
        // to the receiver; with a row missing, syncMatch would return silently, so the screen asks
        // for confirmation directly.
        if (changeInning) {
            if (batMatchDetail == null || bowlMatchDetail == null) {
                confirmLeave();
            } else {
                syncMatch(true, 0, false);
            }
        } else {
            confirmLeave();
        }
    }

    public void btnSelectStriker(View view) {
        // Request code 1 routes the pick to the striker slot; player_ids carries the non-striker's
        // id, or an empty string if none is picked yet.
        Intent intent = new Intent(StartInningsActivity.this, TeamPlayerActivity.class);
        intent.putExtra("select_bowler", "Striker");
        intent.putExtra("match_id", match.getPkMatchId());
        intent.putExtra("match", match);
        intent.putExtra("bat_match_detail", batMatchDetail);
        intent.putExtra("team_name", CommonUtils.getTeamName(match, batMatchDetail));
        intent.putExtra("teamId", batMatchDetail == null ? 0 : batMatchDetail.getFkTeamId());
        intent.putExtra("current_inning", match.getCurrentInning());//current inning
        intent.putExtra("player_ids", nonStriker == null ? "" : String.valueOf(nonStriker.getPkPlayerId()));
        startActivityForResult(intent, 1);
    }

    public void btnSelectNonStriker(View view) {
        // Request code 2 routes the pick to the non-striker slot, with the striker's id in
        // player_ids.
        Intent intent = new Intent(StartInningsActivity.this, TeamPlayerActivity.class);
        intent.putExtra("select_bowler", "Non-striker");
        intent.putExtra("match_id", match.getPkMatchId());
        intent.putExtra("match", match);
        intent.putExtra("bat_match_detail", batMatchDetail);
        intent.putExtra("team_name", CommonUtils.getTeamName(match, batMatchDetail));
        intent.putExtra("teamId", batMatchDetail == null ? 0 : batMatchDetail.getFkTeamId());
        intent.putExtra("current_inning", match.getCurrentInning());//current inning
        intent.putExtra("player_ids", striker == null ? "" : String.valueOf(striker.getPkPlayerId()));
        startActivityForResult(intent, 2);
    }

    public void btnSelectBowler(View view) {
        // Request code 3 routes the pick to the bowler slot; the team shown and teamId come from
        // the bowling row, with 0 when that row is null.
        Intent intent = new Intent(StartInningsActivity.this, TeamPlayerActivity.class);
        intent.putExtra("select_bowler", "Bowler");
        intent.putExtra("match_id", match.getPkMatchId());
        intent.putExtra("match", match);
        intent.putExtra("bat_match_detail", batMatchDetail);
        intent.putExtra("team_name", CommonUtils.getTeamName(match, bowlMatchDetail));
        intent.putExtra("teamId", bowlMatchDetail != null ? bowlMatchDetail.getFkTeamId() : 0);
        intent.putExtra("current_inning", match.getCurrentInning());//current inning
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 to 3 belong to the three pickers; every other code is passed to
        // scoreCardController.
        switch (requestCode) {
            case 1:
                // A cancelled pick leaves any earlier choice in place.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle;
                    bundle = data.getExtras();
                    if (bundle != null) {
                        striker = bundle.getParcelable("Selected Player");
                        // The striker gets new, unsaved batting info with status SB and position
                        // 1, taking team and innings from the batting row, which therefore must
                        // not be null here.
                        PlayerBattingInfo battingInfo = new PlayerBattingInfo();
                        battingInfo.setStatus("SB");
                        battingInfo.setOutOther("");
                        battingInfo.setFkTeamId(batMatchDetail.getFkTeamId());
                        battingInfo.setFkMatchId(match.getPkMatchId());
                        battingInfo.setFkPlayerId(striker.getPkPlayerId());
                        battingInfo.setInning(batMatchDetail.getInning());
                        battingInfo.setPosition(1);
                        striker.setBattingInfo(battingInfo);

                        CommonUtils.loadImage(this, striker.getPhoto(), batsmanOneImage, true, false, -1, false, null, "m", "user_profile/");
                        strikerNameView.setText(striker.getName());
                    }
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle;
                    bundle = data.getExtras();
                    if (bundle != null) {
                        nonStriker = bundle.getParcelable("Selected Player");
                        // The non-striker gets new batting info with status NSB and position 2; it
                        // is saved only when the innings starts.
                        PlayerBattingInfo battingInfo = new PlayerBattingInfo();
                        battingInfo.setStatus("NSB");
                        battingInfo.setOutOther("");
                        battingInfo.setFkTeamId(batMatchDetail.getFkTeamId());
                        battingInfo.setFkMatchId(match.getPkMatchId());
                        battingInfo.setFkPlayerId(nonStriker.getPkPlayerId());
                        battingInfo.setInning(batMatchDetail.getInning());
                        battingInfo.setPosition(2);
                        nonStriker.setBattingInfo(battingInfo);

                        CommonUtils.loadImage(this, nonStriker.getPhoto(), batsmanTwoImage, true, false, -1, false, null, "m", "user_profile/");
                        nonStrikerNameView.setText(nonStriker.getName());
                    }
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle;
                    bundle = data.getExtras();
                    if (bundle != null) {
                        bowler = bundle.getParcelable("Selected Player");
                        // The bowler starts at 0 overs and 0 runs; its innings comes from the
                        // batting row, or from the match's current innings when that row is null.
                        PlayerBowlingInfo bowlingInfo = new PlayerBowlingInfo();
                        bowlingInfo.setFkTeamId(bowlMatchDetail.getFkTeamId());
                        bowlingInfo.setFkMatchId(match.getPkMatchId());
                        bowlingInfo.setFkPlayerId(bowler.getPkPlayerId());
                        bowlingInfo.setOvers("0");
                        bowlingInfo.setRun(0);
                        bowlingInfo.setCreatedDate(CommonUtils.getCurrentDateTime());
                        bowlingInfo.setModifiedDate(CommonUtils.getCurrentDateTime());
                        bowlingInfo.setInning(batMatchDetail != null ? batMatchDetail.getInning() : match.getCurrentInning());
                        bowler.setBowlingInfo(bowlingInfo);

                        CommonUtils.loadImage(this, bowler.getPhoto(), fielderImage, true, false, -1, false, null, "m", "user_profile/");
                        bowlerNameView.setText(bowler.getName());
                    }
                }

                break;

            default:
                if (scoreCardController != null) {
                    scoreCardController.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @OnClick(R.id.btnStartInnings)
    void btnStartInnings(View view) {
        // All three slots must be filled and each info must carry a non-zero player id; otherwise
        // the screen shows a toast and nothing is saved.
        if (bowler == null || bowler.getBowlingInfo().getFkPlayerId() == 0 || striker == null || striker.getBattingInfo().getFkPlayerId() == 0 || nonStriker == null || nonStriker.getBattingInfo().getFkPlayerId() == 0) {
            CommonUtils.showToast(this, getString(R.string.player_selection_validation), Toast.LENGTH_LONG, false);
            return;
        }
        // Each insert's return value replaces the held info, so the players passed on carry what
        // the database returned; the match's innings values are then saved.
        bowler.setBowlingInfo(NorviRex.getApp().database.insertBowlingInfo(bowler.getBowlingInfo()));
        striker.setBattingInfo(NorviRex.getApp().database.insertBattingInfo(striker.getBattingInfo()));
        nonStriker.setBattingInfo(NorviRex.getApp().database.insertBattingInfo(nonStriker.getBattingInfo()));
        NorviRex.getApp().database.updateMatch(match.getPkMatchId(), match.getContentValueInning());

        // This reads the launching intent's extra directly rather than the restored field. When
        // set, it opens live scoring with the picks, uses CLEAR_TOP on the back stack, and closes
        // this screen.
        if (getIntent().getExtras().getBoolean("FromStartMatch")) {
            Intent intent = new Intent(this, MatchScoreCardActivity.class);
            intent.putExtra("team_name", CommonUtils.getTeamName(match, batMatchDetail));
            intent.putExtra("match", match);
            intent.putExtra("striker", striker);
            intent.putExtra("non_striker", nonStriker);
            intent.putExtra("select_bowler", bowler);
            intent.putExtra("team_A", (android.os.Parcelable) teamA);
            intent.putExtra("team_B", (android.os.Parcelable) teamB);
            intent.putExtra("bat_match_detail", batMatchDetail);
            intent.putExtra("bowl_match_detail", bowlMatchDetail);
            intent.putExtra("match_sync_ball", matchSyncBall);
            intent.putExtra("extra_is_video_analyst", videoAnalystFlag);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            CommonUtils.applyActivityTransition(this, true);
        } else {
            // Otherwise the picks and rows go back to the caller as RESULT_OK.
            Intent intent = new Intent();

            intent.putExtra("striker", striker);
            intent.putExtra("non_striker", nonStriker);
            intent.putExtra("select_bowler", bowler);
            intent.putExtra("bat_match_detail", batMatchDetail);
            intent.putExtra("bowl_match_detail", bowlMatchDetail);
            intent.putExtra("team_name", CommonUtils.getTeamName(match, batMatchDetail));

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Card clicks open the matching picker; camera clicks go to the controller only if it
        // exists.
        switch (v.getId()) {
            case R.id.viewBatsman1:
                btnSelectStriker(v);
                break;
            case R.id.viewBatsman2:
                btnSelectNonStriker(v);
                break;
            case R.id.viewFielder1:
                btnSelectBowler(v);
                break;
            case R.id.fabCamera:
                if (scoreCardController != null) {
                    scoreCardController.onCameraClick();
                }
                break;
        }
    }

    private void syncMatch(boolean leaveScoring, int isMatchEnd, boolean isInningEnd) {

        Bundle bundle = new Bundle();

        // Returns without starting anything when any of the three is missing, so a caller waiting
        // for the receiver gets no broadcast.
        if (match == null || batMatchDetail == null || bowlMatchDetail == null) {
            return;
        }

        // Unlike openScoreBoard, teamId_A here is always the current batting side and teamId_B the
        // bowling side.
        bundle.putInt("match_id", match.getPkMatchId());
        bundle.putInt("current_inning", match.getCurrentInning());
        bundle.putInt("teamId_A", batMatchDetail.getFkTeamId());
        bundle.putInt("teamId_B", bowlMatchDetail.getFkTeamId());
        bundle.putInt("is_match_end", isMatchEnd);
        bundle.putBoolean("leave_scoring", leaveScoring);
        bundle.putBoolean("is_inning_end", isInningEnd);
        // The current user is dereferenced without a check, so a signed-in user is required.
        bundle.putString("access_token", NorviRex.getApp().getCurrentUser().getAccessToken());

        // Any running SyncIntentService is stopped before the new ACTION_SYNC request starts;
        // SyncResultReceiver later reads sync_status, leave_scoring and is_inning_end from the
        // broadcast.
        stopService(new Intent(this, SyncIntentService.class));
        Intent intentBackup = new Intent(Intent.ACTION_SYNC, null, this, SyncIntentService.class);
        intentBackup.putExtra("bundle", bundle);
        startService(intentBackup);
    }

    @OnClick(R.id.btnForfeit)
    void btnForfeit(View view) {
        // Confirming marks the batting row forfeited, with start and end both stamped now, and
        // saves it. Online, startInning tells the server and then goes on to endInning and
        // declareForfeit; offline, a toast appears and the forfeit is declared locally at once.
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case com.norvirex.grandpl.R.id.btnPositive:
                        batMatchDetail.setIsForfeited(1);
                        batMatchDetail.setInningEndTime(CommonUtils.getCurrentDateTime());
                        batMatchDetail.setInningStartTime(CommonUtils.getCurrentDateTime());
                        NorviRex.getApp().database.updateMatchScore(batMatchDetail.getPkMatchDetId(), batMatchDetail.getContentValues());
                        if (CommonUtils.isNetworkAvailable(StartInningsActivity.this)) {
                            startInning();
                        } else {
                            CommonUtils.showToast(StartInningsActivity.this, getString(R.string.alert_no_internet_found), 1, false);
                            declareForfeit();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        CommonUtils.showCustomAlert(this, getString(R.string.forfeit_title), getString(R.string.forfeit_info_msg), "", "YES, Forfeit Innings", "NO, Take me back", "", true, btnListener, true);
    }

    private void declareForfeit() {
        // Acts only in current innings 2 or 3; in any other innings the forfeit flag stays saved
        // and no new innings begins.
        if (match.getCurrentInning() == 2 || match.getCurrentInning() == 3) {
            prevBowlScore = null;
            prevBatScore = null;
            prevBowlTeam = null;
            prevBatTeam = null;

            // Snapshots the outgoing rows and teams, which createInningScore swaps into the new
            // bowling and batting roles.
            prevBowlScore = bowlMatchDetail;
            prevBowlTeam = teamB;

            prevBatScore = batMatchDetail;
            prevBatTeam = teamA;

            // The batting row's trail value goes in as the first argument and its lead value as
            // the second.
            createInningScore(batMatchDetail.getTrailBy(), batMatchDetail.getLeadBy(), false);
        }
    }

    private void createInningScore(int leadBy, int trailBy, boolean isFollowOn) {
        // Creates the next innings' score row for the side that was bowling, with totals, extras,
        // wickets and penalty at 0, not declared or forfeited, and with inning equal to the
        // current innings plus 1. For example, innings 2 with team 12 batting and team 30 bowling
        // gives team 30 an innings 3 row.
        MatchScore matchScore = new MatchScore();
        matchScore.setFkMatchId(match.getPkMatchId());
        matchScore.setFkTeamId(prevBowlScore.getFkTeamId());
        matchScore.setInning(match.getCurrentInning() + 1);
        matchScore.setOversPlayed("0");
        matchScore.setTotalRun(0);
        matchScore.setTotalExtra(0);
        matchScore.setTotalWicket(0);
        matchScore.setPenaltyRun(0);
        matchScore.setTrailBy(trailBy);
        matchScore.setLeadBy(leadBy);
        matchScore.setIsDeclare(0);
        matchScore.setIsForfeited(0);
        matchScore.setIsFollowOn(isFollowOn ? 1 : 0);
        // The inserted row returned by the database becomes the new batting row, and the old
        // batting row becomes the bowling row.
        matchScore = NorviRex.getApp().database.insertMatchScore(matchScore);
        bowlMatchDetail = prevBatScore;
        batMatchDetail = matchScore;
        // Teams swap with the rows, so teamA stays the batting side.
        teamA = prevBowlTeam;
        teamB = prevBatTeam;
        startNextInning();
    }

    private void startNextInning() {
        prevBowlScore = null;
        prevBatScore = null;
        prevBowlTeam = null;
        prevBatTeam = null;
        // The innings counter is advanced and saved before syncing, so the sync request carries
        // the new innings.
        match.setCurrentInning(match.getCurrentInning() + 1);
        NorviRex.getApp().database.updateMatch(match.getPkMatchId(), match.getContentValueInning());
        syncMatch(false, 0, false);
        // The screen reopens itself in innings-change mode with the new pair and teams, then
        // finishes without an animation so the swap is not visible.
        Intent i = new Intent(this, StartInningsActivity.class);
        i.putExtra("match", match);
        i.putExtra("bat_match_detail", batMatchDetail);
        i.putExtra("bowl_match_detail", bowlMatchDetail);
        i.putExtra("team_A", (android.os.Parcelable) teamA);
        i.putExtra("team_B", (android.os.Parcelable) teamB);
        i.putExtra("match_sync_ball", matchSyncBall);
        i.putExtra("extra_is_video_analyst", videoAnalystFlag);
        i.putExtra("FromStartMatch", true);
        i.putExtra("extra_change_inning", true);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);
    }

    private void startInning() {
        // The last argument "0" is the same flag that endInning sets to "1" for a match end.
        final SetMatchStartInningRequest setMatchStartInningRequest = new SetMatchStartInningRequest(String.valueOf(match.getPkMatchId()), String.valueOf(batMatchDetail.getFkTeamId()), String.valueOf(match.getCurrentInning()), "0");
        Logger.d("request " + setMatchStartInningRequest.toString());

        final Dialog progressDialog = CommonUtils.showProgressDialog(this, true);
        ApiCallManager.enqueue("set_start_inning", NorviRex.apiClient.setMatchStartInning(CommonUtils.getDeviceId(this), NorviRex.getApp().getAuthToken(),
                setMatchStartInningRequest), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse err, BaseResponse apiResponse) {
                // On error only a toast appears; the forfeit flag saved locally remains, and the
                // next innings is not created.
                if (err != null) {
                    CommonUtils.dismissProgressDialog(progressDialog);
                    Logger.d("err " + err);
                    CommonUtils.showToast(StartInningsActivity.this, err.getMessage(), 1, false);
                } else {
                    JsonObject jsonObject = (JsonObject) apiResponse.getData();
                    Logger.d("jsonObject " + jsonObject.toString());
                    CommonUtils.dismissProgressDialog(progressDialog);
                    // On success the same team's innings is ended with the match-end flag false,
                    // which leads to declareForfeit.
                    endInning(match.getPkMatchId(), batMatchDetail.getFkTeamId(), false);
                }
            }
        });
    }

    private void undoInning() {
        // Asks the server to delete the current innings, passing the match id and current innings;
        // on error the failure is only logged.
        final Dialog progressDialog = CommonUtils.showProgressDialog(this, true);
        ApiCallManager.enqueue("set_end_inning", NorviRex.apiClient.deleteMatchInning(CommonUtils.getDeviceId(this), NorviRex.getApp().getAuthToken(),
                match.getPkMatchId(), match.getCurrentInning()), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse err, BaseResponse apiResponse) {
                if (err != null) {
                    CommonUtils.dismissProgressDialog(progressDialog);
                    Logger.d("err " + err);
                } else {
                    JsonObject jsonObject = (JsonObject) apiResponse.getData();
                    Logger.d("jsonObject " + jsonObject.toString());
                    // The counter steps back by one but never below 1, and the change is saved.
                    if (match.getCurrentInning() > 1) {
                        match.setCurrentInning(match.getCurrentInning() - 1);
                    }
                    NorviRex.getApp().database.updateMatch(match.getPkMatchId(), match.getContentValueInning());
                    CommonUtils.dismissProgressDialog(progressDialog);
                    ScoringRuleData scoringRuleData = new ScoringRuleData();

                    // The pause event is recorded against the row for the innings before the new
                    // current one. For example, a current innings of 3 drops to 2, and the row for
                    // innings 1 is looked up; if that row does not exist, no event is recorded.
                    scoringRuleData.battingTeamMatchDetail = NorviRex.getApp().database.getMatchScoreByInning(match.getPkMatchId(), match.getCurrentInning() - 1);

                    if (scoringRuleData.battingTeamMatchDetail != null) {
                        scoringRuleData.match = match;
                        scoringRuleData.batsmanA = NorviRex.getApp().database.getBatsmanByStatus(scoringRuleData.battingTeamMatchDetail.getFkMatchId(), scoringRuleData.battingTeamMatchDetail.getFkTeamId(), scoringRuleData.battingTeamMatchDetail.getInning(), "SB");
                        scoringRuleData.batsmanB = NorviRex.getApp().database.getBatsmanByStatus(scoringRuleData.battingTeamMatchDetail.getFkMatchId(), scoringRuleData.battingTeamMatchDetail.getFkTeamId(), scoringRuleData.battingTeamMatchDetail.getInning(), "NSB");

                        NorviRex.getApp().database.addInningPauseEvent(scoringRuleData, "End of Day", 1);
                    }
                    // Setting the state to 1 before syncing means a successful sync opens the
                    // match summary in the receiver.
                    inningEndState = 1;
                    syncMatch(true, inningEndState, false);
                }
            }
        });
    }

    private void endInning(int matchId, int teamId, final boolean isMatchEnd) {
        // The match-end flag is sent as "1" or "0" in the same request type that startInning uses.
        final SetMatchStartInningRequest setMatchStartInningRequest = new SetMatchStartInningRequest(String.valueOf(matchId), String.valueOf(teamId), String.valueOf(match.getCurrentInning()), isMatchEnd ? "1" : "0");
        Logger.d("request " + setMatchStartInningRequest.toString());

        final Dialog progressDialog = CommonUtils.showProgressDialog(this, true);
        ApiCallManager.enqueue("set_end_inning", NorviRex.apiClient.setMatchEndInning(CommonUtils.getDeviceId(this), NorviRex.getApp().getAuthToken(),
                setMatchStartInningRequest), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse err, BaseResponse apiResponse) {
                if (err != null) {
                    CommonUtils.dismissProgressDialog(progressDialog);
                    Logger.d("err " + err);
                    CommonUtils.showToast(StartInningsActivity.this, err.getMessage(), 1, false);
                } else {
                    JsonObject jsonObject = (JsonObject) apiResponse.getData();
                    Logger.d("jsonObject " + jsonObject.toString());
                    CommonUtils.dismissProgressDialog(progressDialog);
                    // For a match end, if getInningResult returns an empty string for the bowling
                    // row, that row is stamped now and saved, and the bowling team's innings is
                    // ended with the same flag. This repeats until a result comes back.
                    if (isMatchEnd) {
                        String result = NorviRex.getApp().database.getInningResult(bowlMatchDetail);
                        if (result.equalsIgnoreCase("")) {
                            bowlMatchDetail.setInningStartTime(CommonUtils.getCurrentDateTime());

                            bowlMatchDetail.setInningEndTime(CommonUtils.getCurrentDateTime());
                            NorviRex.getApp().database.updateMatchScore(bowlMatchDetail.getPkMatchDetId(), bowlMatchDetail.getContentValues());
                            //call end inning api for bowling team
                            endInning(bowlMatchDetail.getFkMatchId(), bowlMatchDetail.getFkTeamId(), isMatchEnd);
                        } else {
                            // Once a result exists, an End of Day pause event marked as innings
                            // end is recorded, and a sync with leave_scoring and inningEndState 1
                            // leads to the match summary.
                            ScoringRuleData scoringRuleData = new ScoringRuleData();
                            scoringRuleData.battingTeamMatchDetail = NorviRex.getApp().database.getMatchScoreByInning(match.getPkMatchId(), match.getCurrentInning() - 1);

                            if (scoringRuleData.battingTeamMatchDetail != null) {
                                scoringRuleData.match = match;
                                scoringRuleData.batsmanA = NorviRex.getApp().database.getBatsmanByStatus(scoringRuleData.battingTeamMatchDetail.getFkMatchId(), scoringRuleData.battingTeamMatchDetail.getFkTeamId(), scoringRuleData.battingTeamMatchDetail.getInning(), "SB");
                                scoringRuleData.batsmanB = NorviRex.getApp().database.getBatsmanByStatus(scoringRuleData.battingTeamMatchDetail.getFkMatchId(), scoringRuleData.battingTeamMatchDetail.getFkTeamId(), scoringRuleData.battingTeamMatchDetail.getInning(), "NSB");

                                NorviRex.getApp().database.addInningPauseEvent(scoringRuleData, "End of Day", 1);
                            }
                            inningEndState = 1;
                            syncMatch(true, inningEndState, false);
                        }
                    } else {
                        // Without a match end, the innings end here belongs to the forfeit flow,
                        // which goes on to create the next innings.
                        declareForfeit();
                    }
                }
            }
        });
    }

    @Override
    public void onEventSelected(String event, String detail) {
        // Callback from MatchEventDialogFragment; every chosen event is sent to the server as a
        // pause.
        pauseMatch(event, detail);
    }

    private void pauseMatch(final String eventName, final String eventDetail) {
        MatchPauseRequest matchPauseRequest = new MatchPauseRequest(String.valueOf(match.getPkMatchId()), eventName, eventDetail);
        Logger.d("request " + matchPauseRequest.toString());

        final Dialog progressDialog = CommonUtils.showProgressDialog(this, true);
        ApiCallManager.enqueue("set_pause_inning", NorviRex.apiClient.matchPause(CommonUtils.getDeviceId(this), NorviRex.getApp().getAuthToken(),
                matchPauseRequest), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse err, BaseResponse apiResponse) {
                // The progress dialog is dismissed before either outcome; on error only a toast
                // appears and no local event is recorded.
                CommonUtils.dismissProgressDialog(progressDialog);
                if (err != null) {
                    Logger.d("err " + err);
                    CommonUtils.showToast(StartInningsActivity.this, err.getMessage(), 1, false);
                    return;
                } else if (apiResponse.getData() != null) {
                    JsonObject jsonObject = (JsonObject) apiResponse.getData();
                    Logger.d("jsonObject " + jsonObject.toString());
                }
                boolean tempLeaveScoring = false;
                // Lunch, stumps and other count as leaving events, whose dialog offers only
                // leaving scoring.
                if (eventName.equalsIgnoreCase(getString(R.string.opt_event_Lunch)) ||
                        eventName.equalsIgnoreCase(getString(R.string.opt_event_stumps))
                        || eventName.equalsIgnoreCase(getString(R.string.opt_event_other))
                ) {
                    tempLeaveScoring = true;
                }
                if (NorviRex.getApp().database != null) {
                    int isInningEnd = 0;
                    String reason = eventName;
                    // Stumps records an innings-end pause with the reason "End Of Day"; other uses
                    // the typed detail as the reason; any other event uses its own name.
                    if (eventName.equalsIgnoreCase(getString(R.string.opt_event_stumps))) {
                        isInningEnd = 1;
                        reason = "End Of Day";
                    } else if (eventName.equalsIgnoreCase(getString(R.string.opt_event_other))) {
                        reason = eventDetail;
                    }

                    ScoringRuleData scoringRuleData = new ScoringRuleData();
                    // As in undoInning, the event is recorded against the row for the innings
                    // before the current one, and is skipped when that row does not exist.
                    scoringRuleData.battingTeamMatchDetail = NorviRex.getApp().database.getMatchScoreByInning(match.getPkMatchId(), match.getCurrentInning() - 1);

                    if (scoringRuleData.battingTeamMatchDetail != null) {
                        scoringRuleData.match = match;
                        scoringRuleData.batsmanA = NorviRex.getApp().database.getBatsmanByStatus(scoringRuleData.battingTeamMatchDetail.getFkMatchId(), scoringRuleData.battingTeamMatchDetail.getFkTeamId(), scoringRuleData.battingTeamMatchDetail.getInning(), "SB");
                        scoringRuleData.batsmanB = NorviRex.getApp().database.getBatsmanByStatus(scoringRuleData.battingTeamMatchDetail.getFkMatchId(), scoringRuleData.battingTeamMatchDetail.getFkTeamId(), scoringRuleData.battingTeamMatchDetail.getInning(), "NSB");

                        NorviRex.getApp().database.addInningPauseEvent(scoringRuleData, reason, isInningEnd);
                    }
                    // This sync does not leave the screen and sends the current inningEndState as
                    // the match-end value.
                    syncMatch(false, inningEndState, false);
                }

                final boolean leaveScoring = tempLeaveScoring;
                View.OnClickListener dialogClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case com.norvirex.grandpl.R.id.btnPositive://leave scoring
                                // For leaving events the positive button syncs with leave_scoring,
                                // and the receiver then asks to confirm leaving. Otherwise it
                                // syncs again without leaving and sends the user to the home
                                // screen.
                                if (leaveScoring) {
                                    syncMatch(true, 0, false);
                                } else {
                                    syncMatch(false, 0, false);
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(startMain);
                                }
                                break;

                            // btnNatural also syncs with leave_scoring; any other button id does
                            // nothing in this listener.
                            case R.id.btnNatural:
                                syncMatch(true, 0, false);
                                break;

                            default:
                                break;
                        }
                    }
                };
                if (tempLeaveScoring) {
                    CommonUtils.showCustomAlert(StartInningsActivity.this, getString(R.string.title_match_event), getString(R.string.inning_pause_leave), "*You can resume later", "LEAVE SCORING", "", "", false, dialogClickListener, true);
                } else {
                    CommonUtils.showCustomAlert(StartInningsActivity.this, getString(R.string.title_match_event), getString(R.string.inning_pause_minimise), "", "MINIMISE THE APP", "RESUME SCORING", "LEAVE SCORING", false, dialogClickListener, false);
                }
            }
        });
    }

    @Override
    public void endMatchWithResult(final String result, final String winBy, int winTeamDetId) {
        if (batMatchDetail == null) {
            return;
        }
        // The batting row is saved first, then the result, margin and winning team id are set on
        // the match and saved; a winner detail id matching neither row gives winning team 0.
        NorviRex.getApp().database.updateMatchScore(batMatchDetail.getPkMatchDetId(), batMatchDetail.getContentValues());

        match.setMatchResult(result);
        match.setWinBy(winBy);
        winnerMatchDetId = winTeamDetId;
        if (winnerMatchDetId == batMatchDetail.getPkMatchDetId()) {
            match.setFkWonTeamID(batMatchDetail.getFkTeamId());
        } else if (winnerMatchDetId == bowlMatchDetail.getPkMatchDetId()) {
            match.setFkWonTeamID(bowlMatchDetail.getFkTeamId());
        } else {
            match.setFkWonTeamID(0);
        }
        NorviRex.getApp().database.updateMatch(match.getPkMatchId(), match.getContentValue());
        // Online, the sync is sent with is_inning_end set. In innings-change mode a successful
        // broadcast then runs undoInning, whose own successful sync opens the summary; a failed
        // one without leave_scoring runs endInning with isSyncing as the match-end flag.
        if (CommonUtils.isNetworkAvailable(this)) {
            //call sync match complete
            isSyncing = true;
            matchResult = result;
            pendingEnd = false;
            syncMatch(false, inningEndState, true);
        } else {
            // Offline, the alert either sends the user to the home screen or calls this method
            // again with the same values, which saves everything again and rechecks the network.
            View.OnClickListener btnListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case com.norvirex.grandpl.R.id.btnPositive:
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                            break;
                        case com.norvirex.grandpl.R.id.btnNegative:
                            endMatchWithResult(result, winBy, winnerMatchDetId);
                            break;
                        default:
                            break;

                    }
                }
            };
            CommonUtils.showCustomAlert(StartInningsActivity.this, getString(R.string.sync_fail_no_internet), getString(R.string.sync_fail_msg_no_internet), "", "OK, minimise", "Try Again Now", "", true, btnListener, true);
        }
    }

    private void openMatchSummary() {
        // Opens the scoreboard in summary mode with live mode off and heroes shown, and finishes
        // this screen.
        Intent it = new Intent(this, ScoreBoardActivity.class);
        it.putExtra("isLiveMatch", false);
        it.putExtra("showHeroes", true);
        it.putExtra("is_match_player", true);
        it.putExtra("match", match);
        it.putExtra("groundName", NorviRex.getApp().database.getGroundName(match.getFkGroundId()));
        it.putExtra("match_id", match.getPkMatchId());
        it.putExtra("bat_match_detail", batMatchDetail);
        it.putExtra("bowl_match_detail", bowlMatchDetail);

        // Same team1 / teamId_A / team_A_logo ordering as openScoreBoard: the A side is team1.
        if (match.getFkBatFirstTeamID() == batMatchDetail.getFkTeamId()) {//team 1
            it.putExtra("team1", CommonUtils.getTeamName(match, batMatchDetail));
            it.putExtra("team2", CommonUtils.getTeamName(match, bowlMatchDetail));
            it.putExtra("teamId_A", batMatchDetail.getFkTeamId());
            it.putExtra("teamId_B", bowlMatchDetail.getFkTeamId());
            it.putExtra("team_A_logo", teamA.getTeamLogoUrl());
            it.putExtra("team_B_logo", teamB.getTeamLogoUrl());
        } else {
            it.putExtra("team2", CommonUtils.getTeamName(match, batMatchDetail));
            it.putExtra("team1", CommonUtils.getTeamName(match, bowlMatchDetail));
            it.putExtra("teamId_A", bowlMatchDetail.getFkTeamId());
            it.putExtra("teamId_B", batMatchDetail.getFkTeamId());
            it.putExtra("team_A_logo", teamB.getTeamLogoUrl());
            it.putExtra("team_B_logo", teamA.getTeamLogoUrl());
        }
        startActivity(it);
        finish();
        CommonUtils.applyActivityTransition(this, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the controller first, so those it requested are handled before
        // the base class.
        if (scoreCardController != null) {
            scoreCardController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The upload callbacks from ProgressRequestBody.UploadCallbacks are left empty; this screen
     * shows no upload progress.
     */
    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadCancel() {

    }

    @Override
    public void onProgressUpdate(int percentage) {
    }

    @Override
    public void onUploadFail() {
    }

    @Override
    public void onUploadDone() {

    }

    @Override
    public void onUploadRetry() {

    }

    /**
     * Required by OverCompleteListener; over changes need no handling before an innings starts.
     */
    @Override
    public void onOverStateChanged(boolean isOverComplete) {

    }

    @Override
    public void setTitle(CharSequence title) {
        // Spans the whole title with the font named by font_roboto_slab_regular, then passes the
        // plain text to CommonUtils.setActionBarTitle; without an action bar it falls back to the
        // default title handling.
        if (getSupportActionBar() != null) {
            SpannableString spannableString = new SpannableString(title);

            spannableString.setSpan(new CustomTypefaceSpan2(this, getString(R.string.font_roboto_slab_regular)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            getSupportActionBar().setTitle(spannableString);

            CommonUtils.setActionBarTitle(spannableString.toString(), getSupportActionBar(), this);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The controller saves its own state into the same bundle before the screen's fields are
        // added.
        super.onSaveInstanceState(outState);
        if (scoreCardController != null) {
            scoreCardController.saveState(outState);
        }

        // bat_bowl_score_matchDetail
        stateRestored = false;
        // Keys must match those read in onCreate and onRestoreInstanceState; the players are saved
        // with their unsaved batting or bowling info.
        outState.putBoolean("extra_change_inning", changeInning);
        outState.putBoolean("FromStartMatch", fromStartMatch);

        outState.putParcelable("bat_match_detail", batMatchDetail);
        outState.putParcelable("bowl_match_detail", bowlMatchDetail);

        outState.putParcelable("matchScoreA", matchScoreA);
        outState.putParcelable("matchScoreB", matchScoreB);

        outState.putParcelable("match", match);
        outState.putParcelable("team_A", teamA);
        outState.putParcelable("team_B", teamB);
        outState.putParcelable("teamA", matchTeamA);
        outState.putParcelable("teamB", matchTeamB);

        outState.putInt("match_sync_ball", matchSyncBall);
        outState.putInt("extra_is_video_analyst", videoAnalystFlag);
        outState.putBoolean("resume_score", resumeScore);
        outState.putParcelable("striker", striker);
        outState.putParcelable("nonStriker", nonStriker);
        outState.putParcelable("bowler", bowler);
        Logger.d("STATE SAVE");
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The controller's restore runs before the stateRestored check, so it happens even when
        // onCreate has already loaded the fields.
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d("STATE RESTORE");
        if (scoreCardController != null) {
            scoreCardController.restoreState(savedInstanceState);
        }
        // Runs only when onCreate did not read the bundle; it reloads every field, re-registers
        // the receiver in innings-change mode, rebuilds the menu and scoreboard, and redraws the
        // picks.
        if (!stateRestored) {
            stateRestored = true;

            fromStartMatch = savedInstanceState.getBoolean("FromStartMatch", false);
            changeInning = savedInstanceState.getBoolean("extra_change_inning", false);

            // bat_bowl_score_matchDetail
            batMatchDetail = savedInstanceState.getParcelable("bat_match_detail");
            bowlMatchDetail = savedInstanceState.getParcelable("bowl_match_detail");

            matchScoreA = savedInstanceState.getParcelable("matchScoreA");
            matchScoreB = savedInstanceState.getParcelable("matchScoreB");

            match = savedInstanceState.getParcelable("match");
            teamA = savedInstanceState.getParcelable("team_A");
            teamB = savedInstanceState.getParcelable("team_B");
            matchTeamA = savedInstanceState.getParcelable("teamA");
            matchTeamB = savedInstanceState.getParcelable("teamB");
            matchSyncBall = savedInstanceState.getInt("match_sync_ball", 2);
            videoAnalystFlag = savedInstanceState.getInt("extra_is_video_analyst", 0);
            resumeScore = savedInstanceState.getBoolean("resume_score", false);

            striker = savedInstanceState.getParcelable("striker");
            nonStriker = savedInstanceState.getParcelable("nonStriker");
            bowler = savedInstanceState.getParcelable("bowler");

            if (changeInning) {
                syncReceiver = new SyncResultReceiver();
                registerSyncReceiver();
            }
            invalidateOptionsMenu();
            // setupScoreboard builds a new controller, replacing the one restored just above.
            setupScoreboard();
            if (striker != null) {
                CommonUtils.loadImage(this, striker.getPhoto(), batsmanOneImage, true, false, -1, false, null, "m", "user_profile/");
                strikerNameView.setText(striker.getName());
            }
            if (nonStriker != null) {
                CommonUtils.loadImage(this, nonStriker.getPhoto(), batsmanTwoImage, true, false, -1, false, null, "m", "user_profile/");
                nonStrikerNameView.setText(nonStriker.getName());
            }

            if (bowler != null) {
                CommonUtils.loadImage(this, bowler.getPhoto(), fielderImage, true, false, -1, false, null, "m", "user_profile/");
                bowlerNameView.setText(bowler.getName());
            }

        }
    }

    //receive broadcast
    public class SyncResultReceiver extends BroadcastReceiver {

        /**
         * Success shows a toast; with inningEndState at 1 it opens the summary, and with
         * is_inning_end set it runs undoInning. Either case stops here, so the leave handling
         * below runs only for other successes and for failures.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean syncStatus = intent.getExtras().getBoolean("sync_status");
            boolean tempLeaveScoring = intent.getExtras().getBoolean("leave_scoring");
            boolean isInningEnd = intent.getExtras().getBoolean("is_inning_end");
            Logger.i("receiver", "Got message: " + syncStatus);
            Logger.i("receiver", "leaveScoring " + tempLeaveScoring);
            if (syncStatus) {
                CommonUtils.showToast(context, context.getString(R.string.sync_success), 2, false);
                if (inningEndState == 1) {
                    openMatchSummary();
                    return;
                }
                if (isInningEnd) {
                    undoInning();
                    return;
                }
            } else {
                CommonUtils.showToast(context, context.getString(R.string.sync_unsuccess), 1, false);
            }
            // When leaving, a successful sync asks for confirmation to leave. A failed sync either
            // closes with RESULT_OK, when the match is complete and the file upload succeeded, or
            // offers to retry.
            if (tempLeaveScoring) {
                if (syncStatus) {
                    confirmLeave();
                } else {
                    boolean isFileUploadSuccess = intent.getExtras().getBoolean("extra_sync_file_upload");
                    // The match is complete and the files went up, so the alert's OK closes the
                    // screen with RESULT_OK instead of offering a retry.
                    if (inningEndState == 1 && isFileUploadSuccess) {

                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    dialog.dismiss();
                                    StartInningsActivity.this.setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        };
                        CommonUtils.showAlert(StartInningsActivity.this, getString(R.string.title_sync_failed), getString(R.string.msg_match_complete_and_not_synced),
                                getString(R.string.btn_ok), "", onClickListener, false);
                        return;
                    }
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    // Retry resends the sync with leave_scoring and the same
                                    // is_inning_end flag; the analytics call sits in its own try
                                    // so that an exception there does not undo the retry already
                                    // started.
                                    syncMatch(true, 0, isInningEnd);
                                    try {
                                        AnalyticsTracker.getInstance(StartInningsActivity.this).logEvent("incomplete_match", "match_id", "" + match.getPkMatchId(), "team_a", teamA.getName(), "team_b", teamB.getName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    // Cancel drops the retry and goes to the usual leave
                                    // confirmation.
                                    confirmLeave();
                                    break;
                            }
                        }
                    };

                    CommonUtils.showAlert(context, StartInningsActivity.this.getString(R.string.sync_fail_title),
                            StartInningsActivity.this.getString(R.string.sync_fail_msg), "Retry", tempLeaveScoring ? StartInningsActivity.this.getString(R.string.btn_cancel) : "",
                            onClickListener, true);
                }
            } else {
                // Without leaving, an innings-end broadcast reaches here only after a failed sync;
                // it ends the bowling team's innings on the server, using isSyncing as the
                // match-end flag.
                if (isInningEnd) {
                    endInning(bowlMatchDetail.getFkMatchId(), bowlMatchDetail.getFkTeamId(), isSyncing);
                    return;
                }
            }
        }
    }

}
