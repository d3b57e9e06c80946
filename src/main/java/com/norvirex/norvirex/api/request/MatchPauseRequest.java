/*
 * Request body for match/pause. Gson writes the three fields under the snake_case names in their
 * @SerializedName annotations, e.g. {"match_id": "40", "event_name": ..., "event_detail": ...}.
 */
package com.norvirex.norvirex.api.request;

import com.google.gson.annotations.SerializedName;

/** A match event (lunch, stumps, other) that pauses the inning. */
public class MatchPauseRequest {
    @SerializedName("match_id")
    private final String matchId;
    @SerializedName("event_name")
    private final String eventName;
    @SerializedName("event_detail")
    private final String eventDetail;

    public MatchPauseRequest(String matchId, String eventName, String eventDetail) {
        this.matchId = matchId;
        this.eventName = eventName;
        this.eventDetail = eventDetail;
    }

    @Override
    public String toString() {
        // Gson builds the request JSON from the fields, not from this string.
        return "match " + matchId + " " + eventName + " " + eventDetail;
    }
}
