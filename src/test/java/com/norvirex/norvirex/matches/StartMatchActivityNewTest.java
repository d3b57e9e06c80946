/*
 * Exercises StartMatchActivityNew when it is opened with a match_id extra to clone an earlier
 * match, against the backend that BackendTestCase serves, with the first users row signed in. One
 * test follows a successful clone through the filled team panels, the rows written to the local
 * tables and the Next click that saves a new match and opens StartInningsActivity. The other
 * checks that a failed clone leaves the form hidden. It then feeds MatchCloneCallback a hand-built
 * answer to see how teams, captains and substitutes are assigned.
 */
package com.norvirex.norvirex.matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norvirex.norvirex.BackendTestCase;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.response.BaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartMatchActivityNewTest extends BackendTestCase {

    /**
     * Runs before each test so the activity finds a signed-in user, given as the JSON text of the
     * backend's first users row.
     */
    @Before
    public void signIn() {
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
    }

    /**
     * setup() carries the activity through create, start and resume before it is returned.
     */
    private StartMatchActivityNew cloneOf(int matchId) {
        return Robolectric.buildActivity(StartMatchActivityNew.class, new Intent(RuntimeEnvironment.getApplication(), StartMatchActivityNew.class)
                .putExtra("match_id", matchId)).setup().get();
    }

    @Test
    public void aCloneFillsBothSidesAndTheLocalTablesAndNextOpensTheInningsOfTheSideBattingFirst() throws Exception {
        StartMatchActivityNew activity = cloneOf(501);
        // The latest dialog is taken as the progress shown while the clone loads, so the checks
        // start only once it is hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Idling the main looper for two simulated seconds lets posted and delayed UI work run
        // before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.layTeamNameA1.getVisibility());
        assertEquals(View.GONE, activity.layTeamNameB2.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutMatchData.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutButtonSaveOrNext.getVisibility());
        assertEquals("Pune Strikers\nCaptain: Vikram Rao\nPlayers: Aarav Joshi, Vikram Rao, Sahil Kale, Nikhil More, Omkar Pawar", activity.tvTeamA.getText().toString());
        // The clone also fills the local tables: twelve players, two teams and the match's ground
        // name are expected there.
        assertEquals(12, NorviRex.database.rows("SELECT * FROM player").size());
        assertEquals(2, NorviRex.database.rows("SELECT * FROM team").size());
        assertEquals("Nehru Stadium", NorviRex.database.getGroundName(activity.match.getFkGroundId()));

        // Next saves a new match with id 502, cloned from 501, and stores the squads under it:
        // five players for team 22 and six playing_squad rows for team 21.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(502, activity.match.getPkMatchId());
        assertEquals(5, NorviRex.database.getPlayerCount(502, 22));
        assertEquals(6, NorviRex.database.rows("SELECT * FROM playing_squad WHERE fk_matchID = 502 AND fk_teamID = 21").size());
        // The intent the activity started is handed to a fresh StartInningsActivity, whose batting
        // label must name the side expected to bat first.
        StartInningsActivity innings = Robolectric.buildActivity(StartInningsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Batting - Satara Kings", ((TextView) innings.findViewById(R.id.tvBattingTeam)).getText().toString());
    }

    @Test
    public void aCloneErrorLeavesTheScreenAsItWasAndAnAnswerMakesTheFirstTeamACaptainsFoundSubstitutesOut() throws Exception {
        // Match 999 is one the backend does not clone, so nothing on screen may change and Next
        // must not finish the activity.
        StartMatchActivityNew activity = cloneOf(999);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.btnNext).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.layoutMatchData.getVisibility());

        // The callback is driven directly with a null first argument. In the answer, team 22 is
        // listed first with captain 3 and plain player 4, and team 21 has captain 1 and substitute
        // 2.
        new MatchCloneCallback(activity, null).onApiResponse(null, new BaseResponse(JsonParser.parseString("{\"match\": [{\"pk_matchID\": 7}],"
                + " \"team\": [{\"pk_teamID\": 22, \"name\": \"Satara Kings\"}, {\"pk_teamID\": 21, \"name\": \"Pune Strikers\"}],"
                + " \"playing_squad\": [{\"fk_teamID\": 21, \"fk_playerID\": 1, \"is_captain\": 1}, {\"fk_teamID\": 21, \"fk_playerID\": 2, \"is_substitute\": 1},"
                + " {\"fk_teamID\": 22, \"fk_playerID\": 3, \"is_captain\": 1}, {\"fk_teamID\": 22, \"fk_playerID\": 4}],"
                + " \"player\": [{\"pk_playerID\": 1, \"name\": \"One\"}, {\"pk_playerID\": 2}, {\"pk_playerID\": 3, \"name\": \"Three\"},"
                + " {\"pk_playerID\": 4}]}")));
        // The first team listed, 22, becomes team A with captain Three, and team 21 becomes team B
        // with captain One. Team A counts both its players. Team B counts only one, because player
        // 2 is its substitute and is held in teamBSubstituteId.
        assertEquals("Satara Kings", activity.teamA.getName());
        assertEquals("Three", activity.teamACaptain.getName());
        assertEquals("One", activity.teamBCaptain.getName());
        assertEquals(2, activity.teamAPlayers.size());
        assertEquals(1, activity.teamBPlayers.size());
        assertEquals(2, activity.teamBSubstituteId);
    }
}
