/*
 * Names the player_batting table and its columns, which serve as SQL names and ContentValues keys,
 * and gives the CREATE statement DatabaseHelper runs. Apart from the autoincrement key, no column
 * carries a constraint.
 */
package com.norvirex.norvirex.database.contract;

/** The local "player_batting" table: a batsman's row for one innings. */
public class BattingTable {
    public static final String NAME = "player_batting";
    public static final String PK_BATTING_ID = "pk_battingID";
    public static final String FK_MATCH_ID = "fk_matchID";
    public static final String FK_TEAM_ID = "fk_teamID";
    public static final String FK_PLAYER_ID = "fk_playerID";
    public static final String INNING = "inning";
    public static final String POSITION = "position";
    /**
     * getBatsmanByStatus matches this column exactly against a value such as "SB".
     */
    public static final String STATUS = "status";
    public static final String OUT_OTHER = "out_other";
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + PK_BATTING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FK_MATCH_ID + " INTEGER, "
            + FK_TEAM_ID + " INTEGER, " + FK_PLAYER_ID + " INTEGER, " + INNING + " INTEGER, " + POSITION + " INTEGER, " + STATUS + " TEXT, " + OUT_OTHER + " TEXT)";
}
