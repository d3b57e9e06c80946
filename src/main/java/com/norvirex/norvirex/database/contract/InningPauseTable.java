/*
 * Names the inning_pause table, which addInningPauseEvent fills, and gives the CREATE statement
 * DatabaseHelper runs.
 */
package com.norvirex.norvirex.database.contract;

/** The local "inning_pause" table: a break in an innings (lunch, end of day ...) with the batsmen at the crease. */
public class InningPauseTable {
    public static final String NAME = "inning_pause";
    public static final String FK_MATCH_ID = "fk_matchID";
    public static final String FK_TEAM_ID = "fk_teamID";
    public static final String INNING = "inning";
    /**
     * The striker and non-striker ids are 0 when addInningPauseEvent had no batsman.
     */
    public static final String FK_STRIKER_ID = "fk_strikerID";
    public static final String FK_NON_STRIKER_ID = "fk_nonStrikerID";
    public static final String REASON = "reason";
    public static final String IS_INNING_END = "is_inning_end";
    public static final String CREATED_DATE = "created_date";
    /**
     * pk_pauseID has no constant, and addInningPauseEvent leaves it out, so SQLite numbers each
     * row itself.
     */
    public static final String CREATE = "CREATE TABLE " + NAME + " (pk_pauseID INTEGER PRIMARY KEY AUTOINCREMENT, " + FK_MATCH_ID + " INTEGER, " + FK_TEAM_ID + " INTEGER, "
            + INNING + " INTEGER, " + FK_STRIKER_ID + " INTEGER, " + FK_NON_STRIKER_ID + " INTEGER, " + REASON + " TEXT, " + IS_INNING_END + " INTEGER, " + CREATED_DATE + " TEXT)";
}
