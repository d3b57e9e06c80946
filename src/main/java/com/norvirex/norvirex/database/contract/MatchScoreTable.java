/*
 * Names the match_score table and its columns for SQL and ContentValues keys, and gives the CREATE
 * statement DatabaseHelper runs. Its reads, updates and getTeamTotalRuns all go through these
 * names.
 */
package com.norvirex.norvirex.database.contract;

/** The local "match_score" table: one row per innings of a side. */
public class MatchScoreTable {
    public static final String NAME = "match_score";
    /**
     * Autoincrement key that insertMatchScore sets on the model and that updateMatchScore and
     * getInningResult use to find rows.
     */
    public static final String PK_MATCH_DET_ID = "pk_matchDetID";
    public static final String FK_MATCH_ID = "fk_matchID";
    public static final String FK_TEAM_ID = "fk_teamID";
    public static final String INNING = "inning";
    /**
     * Kept as TEXT, unlike the run and wicket counts.
     */
    public static final String OVERS_PLAYED = "overs_played";
    /**
     * getTeamTotalRuns sums this over the side's rows of a match.
     */
    public static final String TOTAL_RUN = "total_run";
    public static final String TOTAL_EXTRA = "total_extra";
    public static final String TOTAL_WICKET = "total_wicket";
    public static final String PENALTY_RUN = "penalty_run";
    public static final String TRAIL_BY = "trail_by";
    public static final String LEAD_BY = "lead_by";
    /**
     * These flags are INTEGER columns, so they reach the models as numbers.
     */
    public static final String IS_DECLARE = "is_declare";
    public static final String IS_FORFEITED = "is_forfeited";
    public static final String IS_FOLLOW_ON = "is_follow_on";
    public static final String IS_ALL_OUT = "is_all_out";
    public static final String INNING_START_TIME = "inning_start_time";
    /**
     * TEXT column read by getInningResult; a NULL here shows as an empty string.
     */
    public static final String INNING_END_TIME = "inning_end_time";
    public static final String CREATE = "CREATE TABLE " + NAME + " (" + PK_MATCH_DET_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FK_MATCH_ID + " INTEGER, "
            + FK_TEAM_ID + " INTEGER, " + INNING + " INTEGER, " + OVERS_PLAYED + " TEXT, " + TOTAL_RUN + " INTEGER, " + TOTAL_EXTRA + " INTEGER, "
            + TOTAL_WICKET + " INTEGER, " + PENALTY_RUN + " INTEGER, " + TRAIL_BY + " INTEGER, " + LEAD_BY + " INTEGER, " + IS_DECLARE + " INTEGER, "
            + IS_FORFEITED + " INTEGER, " + IS_FOLLOW_ON + " INTEGER, " + IS_ALL_OUT + " INTEGER, " + INNING_START_TIME + " TEXT, " + INNING_END_TIME + " TEXT)";
}
