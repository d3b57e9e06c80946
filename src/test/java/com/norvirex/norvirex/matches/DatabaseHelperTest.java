/*
 * Checks DatabaseHelper's per-match sums and counts. Team run totals add every innings a team has
 * in one match, and squad counts are per team and match. getInningResult returns an innings' end
 * time, or an empty string while the innings is open. For example, team 22 in match 501 has
 * innings of 150 and 80, so its total is 230, and match 502 has no rows, so both its lookups give
 * 0.
 */
package com.norvirex.norvirex.matches;

import static org.junit.Assert.assertEquals;

import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.database.DatabaseHelper;
import com.norvirex.norvirex.model.MatchScore;

import org.junit.Test;

public class DatabaseHelperTest extends InningsTestCase {

    @Test
    public void totalsAndSquadsCountThatMatchOnlyAndAnInningsIsOpenUntilItsEndTime() {
        DatabaseHelper db = NorviRex.database;
        storeScore(22, 1, 150, 5, 0, "t");
        storeScore(22, 3, 80, 2, 0, null);
        MatchScore open = storeScore(21, 2, 120, 5, 0, null);
        assertEquals(230, db.getTeamTotalRuns(22, 501));
        assertEquals(120, db.getTeamTotalRuns(21, 501));
        assertEquals(0, db.getTeamTotalRuns(21, 502));
        // Team 22's squad for match 501 counts 5. The base class says the seed has 5 players and a
        // substitute, so the substitute is left out of the count.
        assertEquals(5, db.getPlayerCount(501, 22));
        assertEquals(0, db.getPlayerCount(502, 22));

        // An innings stored with a null end time reads as open.
        assertEquals("", db.getInningResult(open));
        open.setInningEndTime("2026-01-05 16:00:00");
        // The new end time is written back through updateMatchScore before the result is read
        // again.
        db.updateMatchScore(open.getPkMatchDetId(), open.getContentValues());
        assertEquals("2026-01-05 16:00:00", db.getInningResult(open));
    }
}
