package com.norvirex.norvirex.database.contract;

/** The local "match" table; its name is also the key of its rows in the backend's match clone. */
public class MatchTable {
    public static final String NAME = "match";
}
