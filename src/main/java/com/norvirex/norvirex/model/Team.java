/*
 * A team built from either a team table row or the backend's profile JSON, and passed through
 * intents as a Parcel. The two sources differ only in the keys used for id and name; the logo key
 * is the same for both. getContentValue always writes the table keys, so a team from profile JSON
 * that is saved and read back with isTableRow true keeps its fields.
 */
package com.norvirex.norvirex.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.norvirex.database.contract.TeamTable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A team. Parcelable for intents, and Serializable because a list of teams travels as one
 * Serializable extra.
 */
public class Team implements Parcelable, Serializable {
    private int pk_teamID;
    private String name;
    private String teamLogoUrl;

    /** A row of the team table when isTableRow, else the backend's team profile JSON. */
    public Team(JSONObject json, boolean isTableRow) {
        // Table rows use the TeamTable keys; profile JSON uses "team_id" and "team_name".
        pk_teamID = json.optInt(isTableRow ? TeamTable.PK_TEAM_ID : "team_id");
        // The name falls back to null, while the logo below falls back to "".
        name = json.optString(isTableRow ? TeamTable.TEAM_NAME : "team_name", null);
        teamLogoUrl = json.optString(TeamTable.LOGO);
    }

    public Team(JSONObject json) {
        // With no flag, the JSON is taken as the backend's profile form.
        this(json, false);
    }

    /**
     * Reads id, name and logo in the same order writeToParcel writes them.
     */
    protected Team(Parcel in) {
        pk_teamID = in.readInt();
        name = in.readString();
        teamLogoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pk_teamID);
        dest.writeString(name);
        dest.writeString(teamLogoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(TeamTable.PK_TEAM_ID, pk_teamID);
        values.put(TeamTable.TEAM_NAME, name);
        values.put(TeamTable.LOGO, teamLogoUrl);
        return values;
    }

    public int getPk_teamID() { return pk_teamID; }
    public String getName() { return name; }
    public String getTeamLogoUrl() { return teamLogoUrl; }
}
