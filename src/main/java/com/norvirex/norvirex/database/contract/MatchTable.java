/*
 * Names the match table and its columns and gives the CREATE statement DatabaseHelper runs.
 * updateMatch changes rows in place, finding them by pk_matchID.
 */
package com.norvirex.norvirex.database.contract;

/** The local "match" table; its name is also the key of its rows in the backend's match clone. */
public class MatchTable {
    public static final String NAME = "match";
    /**
     * INTEGER PRIMARY KEY with no AUTOINCREMENT, so insertRecords can set it, and CONFLICT_REPLACE
     * then overwrites any row with the same id.
     */
    public static final String PK_MATCH_ID = "pk_matchID";
    public static final String FK_GROUND_ID = "fk_groundID";
    public static final String FK_BAT_FIRST_TEAM_ID = "fk_batFirstTeamID";
    /** Innings per side: 1 or 2. */
    public static final String INNING = "inning";
    public static final String CURRENT_INNING = "current_inning";
    public static final String FK_TEAM_ID1 = "fk_teamID1";
    public static final String TEAM1_NAME = "team1_name";
    public static final String FK_TEAM_ID2 = "fk_teamID2";
    public static final String TEAM2_NAME = "team2_name";
    /**
     * Result and margin are TEXT, while the winning side is kept as a team id.
     */
    public static final String MATCH_RESULT = "match_result";
    public static final String WIN_BY = "win_by";
    public static final String FK_WON_TEAM_ID = "fk_wonTeamID";
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + PK_MATCH_ID + " INTEGER PRIMARY KEY, " + FK_GROUND_ID + " INTEGER, "
            + FK_BAT_FIRST_TEAM_ID + " INTEGER, " + INNING + " INTEGER, " + CURRENT_INNING + " INTEGER, " + FK_TEAM_ID1 + " INTEGER, "
            + TEAM1_NAME + " TEXT, " + FK_TEAM_ID2 + " INTEGER, " + TEAM2_NAME + " TEXT, " + MATCH_RESULT + " TEXT, " + WIN_BY + " TEXT, "
            + FK_WON_TEAM_ID + " INTEGER)";
}
