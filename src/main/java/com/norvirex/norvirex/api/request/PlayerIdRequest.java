/*
 * Request body that Gson writes as {"player_id": ...} for the follow and unfollow endpoints.
 */
package com.norvirex.norvirex.api.request;

import com.google.gson.annotations.SerializedName;

public class PlayerIdRequest {
    @SerializedName("player_id")
    private final String playerId;

    public PlayerIdRequest(String playerId) {
        this.playerId = playerId;
    }
}
