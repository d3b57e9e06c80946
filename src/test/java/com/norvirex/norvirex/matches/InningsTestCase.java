/*
 * Base class for scoring tests. It signs in the first seeded user and copies the stub's team,
 * player, squad and ground rows into the local database. It also offers builders for match 501's
 * rows and for the innings screen. storeMatch and storeScore write local rows, and start packs
 * them, with both teams, into the intent StartInningsActivity expects. runSyncs, press and click
 * idle the main looper after acting, because Robolectric runs posted work only when told to.
 */
package com.norvirex.norvirex.matches;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.norvirex.BackendTestCase;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.Match;
import com.norvirex.norvirex.model.MatchScore;
import com.norvirex.norvirex.model.Team;
import com.norvirex.norvirex.sync.SyncIntentService;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A signed-in scorer; seed match 501's sides (Pune 21, Satara 22: 5 players + a substitute) stored locally. */
public abstract class InningsTestCase extends BackendTestCase {
    /**
     * Set by start, so tests can recreate the same activity through it.
     */
    protected ActivityController<StartInningsActivity> controller;

    @Before
    public void signInAndStoreSquads() {
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
        for (String table : new String[]{"team", "player", "playing_squad", "ground"})
            store(table, backend.table(table));
    }

    private static void store(String table, Iterable<JsonElement> rows) {
        for (JsonElement row : rows) {
            ContentValues values = new ContentValues();
            for (String key : row.getAsJsonObject().keySet())
                values.put(key, row.getAsJsonObject().get(key).getAsString());
            // Rows are inserted one at a time, each as a single-element array.
            NorviRex.database.insertRecords(table, new ContentValues[]{values});
        }
    }

    protected Match storeMatch(int inning, int currentInning) throws Exception {
        // Gson's deepCopy keeps the added properties off the stub's own match row.
        JsonObject row = backend.find("match", "pk_matchID", 501).deepCopy();
        // inning is the number of innings each side bats, 1 or 2 in these tests, and
        // current_inning is the innings being played.
        row.addProperty("inning", inning);
        row.addProperty("current_inning", currentInning);
        store("match", Collections.singletonList(row));
        // The Match is built from the same row that was stored, so the intent and the local table
        // agree.
        return new Match(new JSONObject(row.toString()));
    }

    /**
     * Every score row is for match 501 with 20 overs. A null endTime leaves the innings open. The
     * value insertMatchScore returns is handed back, and later calls use its key.
     */
    protected MatchScore storeScore(int teamId, int inning, int runs, int wickets, int leadBy, String endTime) {
        MatchScore score = new MatchScore();
        score.setFkMatchId(501);
        score.setFkTeamId(teamId);
        score.setInning(inning);
        score.setOversPlayed("20");
        score.setTotalRun(runs);
        score.setTotalWicket(wickets);
        score.setLeadBy(leadBy);
        score.setInningEndTime(endTime);
        return NorviRex.database.insertMatchScore(score);
    }

    private Parcelable team(int id) throws Exception {
        return new Team(new JSONObject(backend.find("team", "pk_teamID", id).toString()), true);
    }

    /** The innings screen as match start opens it, or as startNextInning does. */
    protected StartInningsActivity start(Match match, MatchScore bat, MatchScore bowl, boolean changeInning) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartInningsActivity.class)
                .putExtra("FromStartMatch", true).putExtra("extra_change_inning", changeInning).putExtra("match", match)
                .putExtra("bat_match_detail", bat).putExtra("bowl_match_detail", bowl)
                .putExtra("team_A", team(bat.getFkTeamId())).putExtra("team_B", team(bowl.getFkTeamId()));
        // setup runs the activity through create, start and resume before the theme fix below.
        controller = Robolectric.buildActivity(StartInningsActivity.class, intent).setup();
        // A device hands a receiver the activity that registered it; Robolectric its base context: give that the activity's theme.
        Context base = controller.get();
        // Unwraps the context chain down to the innermost base context.
        while (base instanceof ContextWrapper)
            base = ((ContextWrapper) base).getBaseContext();
        base.setTheme(R.style.AppTheme);
        return controller.get();
    }

    /** Runs the sync service for each start asked for, as the device would, and delivers its broadcasts. */
    protected static int runSyncs() {
        // Idles first so that work posted on the looper gets to start its services.
        shadowOf(Looper.getMainLooper()).idle();
        int runs = 0;
        // Each queued start is handled synchronously, one after another, including starts that
        // were queued during earlier runs. The return value is how many ran.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; runs++)
            Robolectric.buildIntentService(SyncIntentService.class, service).create().handleIntent();
        // Idles again so the broadcasts the service sent are delivered to their receivers.
        shadowOf(Looper.getMainLooper()).idle();
        return runs;
    }

    protected static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String shown(Class<? extends Activity> screen, Intent intent) {
        // Builds the screen from the intent and expects its whole output in one TextView, the
        // first child of the content frame.
        return ((TextView) ((ViewGroup) Robolectric.buildActivity(screen, intent).setup().get().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
