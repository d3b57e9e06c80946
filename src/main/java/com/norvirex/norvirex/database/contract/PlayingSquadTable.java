package com.norvirex.norvirex.database.contract;

/** The local "playing_squad" table; its name is also the key of its rows in the backend's match clone. */
public class PlayingSquadTable {
    public static final String NAME = "playing_squad";
}
