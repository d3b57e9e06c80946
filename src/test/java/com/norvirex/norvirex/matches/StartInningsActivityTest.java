/*
 * Exercises StartInningsActivity for seed match 501 between teams 21 and 22. It covers picking
 * openers and a bowler, starting the innings, forfeits, ending one- and two-innings matches, match
 * events, syncing on leave, the scoreboard and the match photo. Each test stores the match and
 * innings rows it needs through InningsTestCase, opens the screen with them and then checks three
 * things: the local database, the stub's tables and the next started intent. Sync work runs only
 * inside runSyncs, so checks on the backend come after it.
 */
package com.norvirex.norvirex.matches;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.Match;
import com.norvirex.norvirex.model.MatchScore;
import com.norvirex.norvirex.model.Team;
import com.norvirex.norvirex.scorecard.MatchScoreCardActivity;
import com.norvirex.norvirex.scorecard.ScoreBoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class StartInningsActivityTest extends InningsTestCase {

    private String values(String table, String key) {
        // Collects one column across all of the stub table's rows, in row order, so a single
        // string comparison checks both the values and their order.
        JsonArray values = new JsonArray();
        for (JsonElement row : backend.table(table))
            values.add(row.getAsJsonObject().get(key));
        return values.toString();
    }

    /** Picks the first of the players listed for a card. */
    private String pick(StartInningsActivity activity, int card, int listed) {
        activity.findViewById(card).performClick();
        // A card click starts TeamPlayerActivity for a result. The test builds that picker from
        // the same intent, clicks its first row and hands the result back with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        TeamPlayerActivity picker = Robolectric.buildActivity(TeamPlayerActivity.class, request.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // listed checks how many players are offered. The test expects 5 for the first batsman and
        // then 4 for the second, so the player already picked is not offered again.
        assertEquals(listed, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return ((TextView) activity.findViewById(card).findViewById(R.id.tvPlayerName)).getText().toString();
    }

    @Test
    public void pickedPlayersFillTheCardsAndStartWritesTheirRowsAndOpensTheScorecard() throws Exception {
        // The test expects team 22, whose stored score is innings 1, to be shown batting on this
        // match start.
        StartInningsActivity activity = start(storeMatch(1, 1), storeScore(21, 2, 0, 0, 0, null), storeScore(22, 1, 0, 0, 0, null), false);
        assertEquals("Batting - Satara Kings", ((TextView) activity.findViewById(R.id.tvBattingTeam)).getText().toString());
        activity.findViewById(R.id.btnStartInnings).performClick();
        // Starting before three players are picked must show the validation toast and do nothing
        // else.
        assertEquals(activity.getString(R.string.player_selection_validation), ShadowToast.getTextOfLatestToast());

        assertEquals("Aditya Bhosale", pick(activity, R.id.viewBatsman1, 5));
        assertEquals("Kunal Deshmukh", pick(activity, R.id.viewBatsman2, 4));
        assertEquals("Aarav Joshi", pick(activity, R.id.viewFielder1, 5));
        activity.findViewById(R.id.btnStartInnings).performClick();
        // The second pick is stored with status NSB, and a bowling row for player 101 in innings 1
        // is created.
        assertEquals("Kunal Deshmukh", NorviRex.database.getBatsmanByStatus(501, 22, 1, "NSB").getName());
        assertEquals(1, NorviRex.database.rows("SELECT * FROM player_bowling WHERE fk_playerID = 101 AND inning = 1").size());
        assertEquals("Batting - Satara Kings\nStriker: Aditya Bhosale\nNon-striker: Kunal Deshmukh\nBowler: Aarav Joshi",
                shown(MatchScoreCardActivity.class, shadowOf(activity).getNextStartedActivity()));
    }

    /** Satara bat the third innings 50 ahead and forfeit it: Pune bat the fourth. */
    private void forfeitThirdInnings(boolean online) throws Exception {
        // This is a two-innings match in its third innings. Team 22 made 250 and team 21 made 200,
        // so 22 bat the third innings 50 ahead.
        Match match = storeMatch(2, 3);
        storeScore(22, 1, 250, 5, 0, "t");
        StartInningsActivity activity = start(match, storeScore(22, 3, 0, 0, 50, null), storeScore(21, 2, 200, 5, 0, "t"), true);
        // A null active network makes the activity treat the device as offline.
        if (!online)
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnForfeit).performClick();
        click(R.id.btnPositive);
        // The forfeit finishes asynchronously, and the next screen's intent marks its end.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        if (!online)
            assertEquals(activity.getString(R.string.alert_no_internet_found), ShadowToast.getTextOfLatestToast());
        // The fourth innings goes to 21, trailing by the 50 they were behind, and the third is
        // marked forfeited.
        MatchScore fourth = NorviRex.database.getMatchScoreByInning(501, 4);
        assertEquals(21, fourth.getFkTeamId());
        assertEquals(50, fourth.getTrailBy());
        assertEquals(1, NorviRex.database.getMatchScoreByInning(501, 3).getIsForfeited());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen is the innings screen for innings 4, with 21 as team_A and 22 as team_B.
        assertEquals(4, ((Match) next.getParcelableExtra("match")).getCurrentInning());
        assertEquals(21, ((Team) next.getParcelableExtra("team_A")).getPk_teamID());
        assertEquals(22, ((Team) next.getParcelableExtra("team_B")).getPk_teamID());
        // Exactly one sync start is queued whether online or offline. The offline test below shows
        // nothing reaches the stub in that case.
        assertEquals(1, runSyncs());
    }

    @Test
    public void forfeitOnlineStartsAndEndsTheInningsOnTheBackend() throws Exception {
        forfeitThirdInnings(true);
        // Online, the stub records a start event and then an end event for the forfeited innings.
        assertEquals("[\"start\",\"end\"]", values("match_innings", "event"));
    }

    @Test
    public void forfeitOfflineStaysLocal() throws Exception {
        forfeitThirdInnings(false);
        assertEquals(0, backend.table("match_innings").size());
    }

    private int forfeitShown(int innings, int current, int leadBy, int followOn) throws Exception {
        // The bat row is team 22's at the current innings with the given lead and follow-on flag.
        // The bowl row is team 21's from the innings before.
        MatchScore bat = storeScore(22, current, 0, 0, leadBy, null);
        bat.setIsFollowOn(followOn);
        return start(storeMatch(innings, current), bat, storeScore(21, current - 1, 0, 0, 0, null), true).findViewById(R.id.btnForfeit).getVisibility();
    }

    @Test
    public void forfeitIsOfferedOnlyToASideAheadAtTheSecondOrThirdInningsOfATwoInningsMatch() throws Exception {
        // Only the first case shows the button: two innings each, the third innings, a lead of 50
        // and no follow-on. Each other case changes one of these.
        assertEquals(View.VISIBLE, forfeitShown(2, 3, 50, 0));
        assertEquals(View.GONE, forfeitShown(1, 2, 50, 0));
        assertEquals(View.GONE, forfeitShown(2, 4, 50, 0));
        assertEquals(View.GONE, forfeitShown(2, 3, 0, 0));
        assertEquals(View.GONE, forfeitShown(2, 3, 50, 1));
    }

    private DialogFragment endWith(StartInningsActivity activity, int choice, String reason, String wonBy, String winner) {
        // Opens End Match, taps the given choice view in the dialog and confirms. The result
        // dialog fragment tagged "Dialog Fragment" must carry the end reason, the margin and the
        // winner's name.
        shadowOf(activity).clickMenuItem(R.id.navEndMatch);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        click(R.id.btnPositive);
        DialogFragment end = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        assertEquals(reason, end.requireArguments().getString("extra_end_reason"));
        assertEquals(wonBy, end.requireArguments().getString("wonBy"));
        assertEquals(winner, end.requireArguments().getString("team_name"));
        return end;
    }

    @Test
    public void aOneInningsMatchEndsWithAMarginOrAbandoned() throws Exception {
        // One-innings match: 22 made 150/4 and 21 are on 120/3.
        StartInningsActivity activity = start(storeMatch(1, 2), storeScore(21, 2, 120, 3, 0, null), storeScore(22, 1, 150, 4, 0, "t"), true);
        endWith(activity, R.id.viewBatsman1, "Resulted", "1 wicket", "Pune Strikers").dismiss();
        // The Satara win is by 150 - 120 = 30 runs.
        endWith(activity, R.id.viewBatsman2, "Resulted", "30 runs", "Satara Kings").dismiss();
        // The drawn checkbox ends the match as Abandoned with no winner.
        endWith(activity, R.id.cbMatchDrawn, "Abandoned", "Abandoned", null).dismiss();
        shadowOf(activity).clickMenuItem(R.id.navEndMatch);
        // Confirming with no choice shows select_win_team.
        click(R.id.btnPositive);
        assertEquals(activity.getString(R.string.select_win_team), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTwoInningsMatchIsWonOnTotalsOrDrawnAndOnceEndedSyncedAndSummed() throws Exception {
        Match match = storeMatch(2, 4);
        storeScore(22, 1, 150, 5, 0, "t");
        storeScore(21, 2, 100, 5, 0, "t");
        // Team 22 total 150 + 120 = 270 and team 21 total 100 + 91 = 191, so a Satara win is by
        // 270 - 191 = 79 runs.
        StartInningsActivity activity = start(match, storeScore(21, 4, 91, 1, 0, null), storeScore(22, 3, 120, 5, 0, "t"), true);
        endWith(activity, R.id.viewBatsman2, "Resulted", "79 runs", "Satara Kings").dismiss();
        endWith(activity, R.id.rbTeamAWin, "Drawn", "Pune Strikers won on first innings lead", null).dismiss();
        // The dialog's message combines the winner and the margin.
        AlertDialog result = (AlertDialog) endWith(activity, R.id.viewBatsman1, "Resulted", "3 wickets", "Pune Strikers").getDialog();
        assertEquals("Pune Strikers won by 3 wickets", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        press(BUTTON_POSITIVE);

        // runSyncs always returns 0 or more, so that part of the condition is always true. It sits
        // there so every poll runs the pending syncs until the next screen has started.
        waitFor(() -> runSyncs() >= 0 && shadowOf(activity).peekNextStartedActivity() != null);
        JsonObject synced = backend.find("match", "pk_matchID", 501);
        assertEquals("3 wickets", synced.get("win_by").getAsString());
        assertEquals(21, synced.get("fk_wonTeamID").getAsInt());
        assertEquals(3, synced.get("current_inning").getAsInt());
        // Ending the match also sends the stub one innings pause with reason End of Day.
        assertEquals("[\"End of Day\"]", values("inning_pause", "reason"));
        Intent summary = shadowOf(activity).getNextStartedActivity();
        // The summary intent carries team 22's name and id as its first team.
        assertEquals("Satara Kings 22", summary.getStringExtra("team1") + " " + summary.getIntExtra("teamId_A", 0));
        // The summary screen's text ends with the last innings line and the result line.
        assertTrue(shown(ScoreBoardActivity.class, summary).endsWith("Pune Strikers, innings 4: 91/1 (20 ov)\nPune Strikers won by 3 wickets"));
    }

    private void event(StartInningsActivity activity, int index) throws Exception {
        // The stub's event count is taken before the event is chosen, so the wait below can tell
        // when the new row arrives.
        int before = backend.table("match_events").size();
        shadowOf(activity).clickMenuItem(R.id.navEvent);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog events = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
        events.getListView().performItemClick(null, index, index);
        press(BUTTON_POSITIVE);
        // The wait ends once the stub holds a new event and the follow-up dialog with btnNatural
        // is showing.
        waitFor(() -> backend.table("match_events").size() > before && ShadowDialog.getLatestDialog().findViewById(R.id.btnNatural) != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void matchEventsArePausedOnTheBackendStoredAndOfferMinimiseOrLeave() throws Exception {
        // A striker row for player 107 is inserted so the stored pauses have a striker to record.
        NorviRex.database.getWritableDatabase().execSQL("INSERT INTO player_batting (fk_matchID, fk_teamID, fk_playerID, inning, status) VALUES (501, 22, 107, 1, 'SB')");
        StartInningsActivity activity = start(storeMatch(1, 2), storeScore(21, 2, 0, 0, 0, null), storeScore(22, 1, 150, 4, 0, "t"), true);

        // List index 1 is Drinks. Its dialog's positive button sends the app home, the minimise
        // path.
        event(activity, 1);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).getGlobalVisibleRect(new Rect()));
        click(R.id.btnPositive);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // List index 2 sends Stumps. Its dialog hides btnNatural, leaving only the positive
        // button.
        event(activity, 2);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnNatural).getVisibility());
        click(R.id.btnPositive);

        assertEquals("[\"Drinks\",\"Stumps\"]", values("match_events", "event_name"));
        // Locally the Drinks pause is not an innings end, while the End Of Day pause is, and both
        // record striker 107.
        assertEquals("Drinks 0 107, End Of Day 1 107", NorviRex.database.rows(
                "SELECT group_concat(reason || ' ' || is_inning_end || ' ' || fk_strikerID, ', ') AS r FROM inning_pause").get(0).optString("r"));
        // The two events queue four sync starts in all.
        assertEquals(4, runSyncs());
    }

    @Test
    public void leavingSyncsTheMatchFirstAndAFailedSyncOffersARetry() throws Exception {
        StartInningsActivity activity = start(storeMatch(1, 2), storeScore(21, 2, 42, 1, 0, null), storeScore(22, 1, 150, 4, 0, "t"), true);
        JsonObject scorer = backend.find("users", "user_id", 1);
        // An expired token makes the stub refuse the sync that leaving the screen starts.
        scorer.addProperty("access_token", "expired");
        activity.onBackPressed();
        runSyncs();
        assertEquals(activity.getString(R.string.sync_unsuccess), ShadowToast.getTextOfLatestToast());

        scorer.addProperty("access_token", "seed-token-asha");
        // With the token restored, the positive button retries the sync, which then succeeds. The
        // stub holds both innings totals in row order, 42 and then 150.
        press(BUTTON_POSITIVE);
        runSyncs();
        assertEquals(activity.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[42,150]", values("match_score", "total_run"));
        // The second positive button press, after the successful sync, finishes the screen.
        press(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScoreboardShowsEachSidesInningsFromTheDatabase() throws Exception {
        StartInningsActivity activity = start(storeMatch(1, 2), storeScore(21, 2, 42, 1, 0, null), storeScore(22, 1, 150, 4, 0, "t"), true);
        shadowOf(activity).clickMenuItem(R.id.action_scorecard);
        // The scoreboard lists the teams, the ground and each stored innings as runs/wickets with
        // overs.
        assertEquals("Satara Kings v Pune Strikers\nNehru Stadium\nSatara Kings, innings 1: 150/4 (20 ov)\nPune Strikers, innings 2: 42/1 (20 ov)",
                shown(ScoreBoardActivity.class, shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void theMatchPhotoIsTakenAndUploadedAlsoWhenTheScreenWasRecreated() throws Exception {
        // With camera permission granted, the camera button goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StartInningsActivity activity = start(storeMatch(1, 1), storeScore(21, 2, 0, 0, 0, null), storeScore(22, 1, 0, 0, 0, null), false);
        activity.findViewById(R.id.fabCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The photo path is built under files/match_media from the last segment of the capture's
        // output URI. The test writes 5000 bytes there in the camera's place.
        File photo = new File(activity.getFilesDir(), "match_media/" + ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Files.write(photo.toPath(), new byte[5000]);

        // The activity is recreated before the result arrives, so the new instance must still know
        // which file to upload.
        StartInningsActivity recreated = controller.recreate().get();
        recreated.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(recreated.getString(R.string.match_photo_uploaded), ShadowToast.getTextOfLatestToast());
        // The stub records one uploaded file with the expected size and name.
        assertEquals("[5000]", values("match_media", "size"));
        assertEquals("[\"" + photo.getName() + "\"]", values("match_media", "file_name"));
    }
}
