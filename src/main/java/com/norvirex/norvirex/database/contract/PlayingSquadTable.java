package com.norvirex.norvirex.database.contract;

/** The local "playing_squad" table; its name is also the key of its rows in the backend's match clone. */
public class PlayingSquadTable {
    public static final String NAME = "playing_squad";
    public static final String FK_MATCH_ID = "fk_matchID";
    public static final String FK_TEAM_ID = "fk_teamID";
    public static final String FK_PLAYER_ID = "fk_playerID";
    public static final String IS_CAPTAIN = "is_captain";
    public static final String IS_SUBSTITUTE = "is_substitute";
    /**
     * The key is match, side and player together, so a player is in a side's squad at most once
     * per match. Both flags default to 0.
     */
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + FK_MATCH_ID + " INTEGER, " + FK_TEAM_ID + " INTEGER, " + FK_PLAYER_ID + " INTEGER, "
            + IS_CAPTAIN + " INTEGER DEFAULT 0, " + IS_SUBSTITUTE + " INTEGER DEFAULT 0, PRIMARY KEY (" + FK_MATCH_ID + ", " + FK_TEAM_ID + ", " + FK_PLAYER_ID + "))";
}
