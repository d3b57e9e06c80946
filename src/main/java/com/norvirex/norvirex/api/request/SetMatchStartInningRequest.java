/*
 * Holds the four string values of a start-or-end-innings call; Gson takes the JSON keys from the
 * annotations, and toString joins all four into one readable line.
 */
package com.norvirex.norvirex.api.request;

import com.google.gson.annotations.SerializedName;

/** Starts an inning, or ends it when endFlag is "1". */
public class SetMatchStartInningRequest {
    @SerializedName("match_id")
    private final String matchId;
    @SerializedName("team_id")
    private final String teamId;
    /**
     * With no annotation, Gson writes this under its own field name, inning.
     */
    private final String inning;
    @SerializedName("is_end")
    private final String endFlag;

    public SetMatchStartInningRequest(String matchId, String teamId, String inning, String endFlag) {
        this.matchId = matchId;
        this.teamId = teamId;
        this.inning = inning;
        this.endFlag = endFlag;
    }

    @Override
    public String toString() {
        return "match " + matchId + " team " + teamId + " inning " + inning + " end " + endFlag;
    }
}
