package com.norvirex.norvirex.database.contract;

/** The local "player" table; its name is also the key of its rows in the backend's match clone. */
public class PlayerTable {
    public static final String NAME = "player";
    public static final String PK_PLAYER_ID = "pk_playerID";
    public static final String PLAYER_NAME = "name";
    public static final String PHOTO = "photo";
    /**
     * The id given in a row is kept, and insertRecords replaces an existing row with that id.
     */
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + PK_PLAYER_ID + " INTEGER PRIMARY KEY, " + PLAYER_NAME + " TEXT, " + PHOTO + " TEXT)";
}
