package com.norvirex.norvirex.database.contract;

/** The local "team" table; its name is also the key of its rows in the backend's match clone. */
public class TeamTable {
    public static final String NAME = "team";
    public static final String PK_TEAM_ID = "pk_teamID";
    public static final String TEAM_NAME = "name";
    public static final String LOGO = "logo";
    /**
     * The id given in a row is kept, and insertRecords replaces an existing row with that id.
     */
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + PK_TEAM_ID + " INTEGER PRIMARY KEY, " + TEAM_NAME + " TEXT, " + LOGO + " TEXT)";
}
