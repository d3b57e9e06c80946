package com.norvirex.norvirex.model;

import org.json.JSONObject;

import static com.norvirex.norvirex.database.contract.PlayingSquadTable.*;

/** A player's place in a side's squad for a match: a row of the playing_squad table. */
public class PlayingSquad {
    /**
     * Read-only after construction. Absent keys give 0, so a missing flag reads as not captain and
     * not substitute.
     */
    private final int fkTeamId, fkPlayerId, isCaptain, isSubstitute;

    public PlayingSquad(JSONObject json) {
        fkTeamId = json.optInt(FK_TEAM_ID);
        fkPlayerId = json.optInt(FK_PLAYER_ID);
        isCaptain = json.optInt(IS_CAPTAIN);
        isSubstitute = json.optInt(IS_SUBSTITUTE);
    }

    public int getFkTeamId() { return fkTeamId; }
    public int getFkPlayerId() { return fkPlayerId; }
    public int getIsCaptain() { return isCaptain; }
    public int getIsSubstitute() { return isSubstitute; }
}
