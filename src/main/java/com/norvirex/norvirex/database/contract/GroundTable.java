/*
 * Names the ground table and its two columns; getGroundName reads name by pk_groundID, which has
 * no AUTOINCREMENT.
 */
package com.norvirex.norvirex.database.contract;

/** The local "ground" table. */
public class GroundTable {
    public static final String NAME = "ground";
    public static final String PK_GROUND_ID = "pk_groundID";
    public static final String GROUND_NAME = "name";
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + PK_GROUND_ID + " INTEGER PRIMARY KEY, " + GROUND_NAME + " TEXT)";
}
