/*
 * Holds the signed-in user's profile, token and flags as Gson maps them from the backend's
 * snake_case keys. toJson turns the same object back into JSON with those keys, so the stored text
 * can be read back into a User. Only the pro and device-valid flags can change after parsing;
 * every other field is read-only.
 */
package com.norvirex.norvirex.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** The signed-in user as the backend returns it and as the app keeps it in preferences. */
public class User {
    @SerializedName("user_id")
    private int userId;
    /**
     * Strings start empty because the class has a no-argument constructor, so Gson runs these
     * initialisers and a key absent from the JSON leaves the field as an empty string.
     */
    private String name = "";
    private String mobile = "";
    @SerializedName("profile_photo")
    private String profilePhoto = "";
    @SerializedName("access_token")
    private String accessToken = "";
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("is_pro")
    private int isPro;
    @SerializedName("is_valid_device")
    private int isValidDevice;
    @SerializedName("player_role")
    private String playerRole = "";
    @SerializedName("batting_hand")
    private String battingHand = "";
    @SerializedName("bowling_type")
    private String bowlingType = "";

    public int getUserId() { return userId; }
    public String getName() { return name; }
    public String getMobile() { return mobile; }
    public String getProfilePhoto() { return profilePhoto; }
    public String getAccessToken() { return accessToken; }
    public int getCityId() { return cityId; }
    public int getIsPro() { return isPro; }
    public void setIsPro(int isPro) { this.isPro = isPro; }
    public int getIsValidDevice() { return isValidDevice; }
    public void setIsValidDevice(int isValidDevice) { this.isValidDevice = isValidDevice; }
    public String getPlayerRole() { return playerRole; }
    public String getBattingHand() { return battingHand; }
    public String getBowlingType() { return bowlingType; }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
