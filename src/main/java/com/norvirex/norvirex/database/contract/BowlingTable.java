/*
 * Names the player_bowling table and its columns for SQL and ContentValues keys, and gives the
 * CREATE statement DatabaseHelper runs. Only the key is constrained, and it autoincrements so that
 * insertBowlingInfo gets a fresh id.
 */
package com.norvirex.norvirex.database.contract;

/** The local "player_bowling" table: a bowler's row for one innings. */
public class BowlingTable {
    public static final String NAME = "player_bowling";
    public static final String PK_BOWLING_ID = "pk_bowlingID";
    public static final String FK_MATCH_ID = "fk_matchID";
    public static final String FK_TEAM_ID = "fk_teamID";
    public static final String FK_PLAYER_ID = "fk_playerID";
    public static final String INNING = "inning";
    /**
     * Overs are TEXT, while runs are INTEGER and so come back from DatabaseHelper.rows as longs.
     */
    public static final String OVERS = "overs";
    public static final String RUN = "run";
    public static final String CREATED_DATE = "created_date";
    public static final String MODIFIED_DATE = "modified_date";
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + PK_BOWLING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FK_MATCH_ID + " INTEGER, "
            + FK_TEAM_ID + " INTEGER, " + FK_PLAYER_ID + " INTEGER, " + INNING + " INTEGER, " + OVERS + " TEXT, " + RUN + " INTEGER, "
            + CREATED_DATE + " TEXT, " + MODIFIED_DATE + " TEXT)";
}
