package com.norvirex.norvirex.matches;

import static org.junit.Assert.assertEquals;

import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.model.MatchScore;

import org.junit.Test;

public class DatabaseHelperTest extends InningsTestCase {

    @Test
    public void aSidesTotalAddsUpItsInningsOfThatMatchOnly() {
        storeScore(22, 1, 150, 5, 0, "t");
        storeScore(21, 2, 120, 5, 0, "t");
        storeScore(22, 3, 80, 2, 0, null);
        MatchScore otherMatch = storeScore(22, 1, 999, 0, 0, null);
        otherMatch.setFkMatchId(502);
        NorviRex.database.updateMatchScore(otherMatch.getPkMatchDetId(), otherMatch.getContentValues());
        assertEquals(230, NorviRex.database.getTeamTotalRuns(22, 501));
        assertEquals(120, NorviRex.database.getTeamTotalRuns(21, 501));
        assertEquals(0, NorviRex.database.getTeamTotalRuns(21, 502));
    }

    @Test
    public void squadsCountWithoutSubstitutesAndAnInningsIsOpenUntilItsEndTime() {
        assertEquals(5, NorviRex.database.getPlayerCount(501, 22));
        assertEquals(5, NorviRex.database.getInningPlayerCount(501, 22, 3));
        assertEquals(0, NorviRex.database.getPlayerCount(502, 22));
        MatchScore open = storeScore(21, 2, 0, 0, 0, null);
        assertEquals("", NorviRex.database.getInningResult(open));
        open.setInningEndTime("2026-01-05 16:00:00");
        NorviRex.database.updateMatchScore(open.getPkMatchDetId(), open.getContentValues());
        assertEquals("2026-01-05 16:00:00", NorviRex.database.getInningResult(open));
    }
}
