/*
 * Holds one match's fields and moves them between three forms: JSON, a ContentValues row and a
 * Parcel. The JSON constructor is the only way in. Reading a Parcel rebuilds the ContentValues,
 * turns it into JSON through DatabaseHelper.toJson and passes that to the constructor. Because of
 * this, every key getContentValue writes must be one the constructor reads, or that field is lost
 * after passing through an intent.
 */
package com.norvirex.norvirex.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.norvirex.database.DatabaseHelper;

import org.json.JSONObject;

import static com.norvirex.norvirex.database.contract.MatchTable.*;

/** A match: a row of the match table, and the backend's match JSON (same keys). */
public class Match implements Parcelable {
    private int pkMatchId, fkGroundId, fkBatFirstTeamID, inning, currentInning, fkTeamId1, fkTeamId2, fkWonTeamID;
    private String team1Name, team2Name, matchResult, winBy;

    public Match(JSONObject json) {
        pkMatchId = json.optInt(PK_MATCH_ID);
        fkGroundId = json.optInt(FK_GROUND_ID);
        fkBatFirstTeamID = json.optInt(FK_BAT_FIRST_TEAM_ID);
        // inning and currentInning fall back to 1 when the key is missing; the other ints fall
        // back to 0 and the strings to "".
        inning = json.optInt(INNING, 1);
        currentInning = json.optInt(CURRENT_INNING, 1);
        fkTeamId1 = json.optInt(FK_TEAM_ID1);
        team1Name = json.optString(TEAM1_NAME);
        fkTeamId2 = json.optInt(FK_TEAM_ID2);
        team2Name = json.optString(TEAM2_NAME);
        matchResult = json.optString(MATCH_RESULT);
        winBy = json.optString(WIN_BY);
        fkWonTeamID = json.optInt(FK_WON_TEAM_ID);
    }

    public ContentValues getContentValue() {
        // Built on getContentValueInning so the current-inning column is written in one place; on
        // its own, that method gives a row holding only that column.
        ContentValues values = getContentValueInning();
        values.put(PK_MATCH_ID, pkMatchId);
        values.put(FK_GROUND_ID, fkGroundId);
        values.put(FK_BAT_FIRST_TEAM_ID, fkBatFirstTeamID);
        values.put(INNING, inning);
        values.put(FK_TEAM_ID1, fkTeamId1);
        values.put(TEAM1_NAME, team1Name);
        values.put(FK_TEAM_ID2, fkTeamId2);
        values.put(TEAM2_NAME, team2Name);
        values.put(MATCH_RESULT, matchResult);
        values.put(WIN_BY, winBy);
        values.put(FK_WON_TEAM_ID, fkWonTeamID);
        return values;
    }

    public ContentValues getContentValueInning() {
        ContentValues values = new ContentValues();
        values.put(CURRENT_INNING, currentInning);
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds the full row as a ContentValues, so the parcel format follows
        // getContentValue.
        getContentValue().writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            // Rebuilds through JSON, so inning and currentInning come back as 1 if their keys were
            // ever missing from the row.
            return new Match(DatabaseHelper.toJson(ContentValues.CREATOR.createFromParcel(in)));
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    public int getPkMatchId() { return pkMatchId; }
    public int getFkGroundId() { return fkGroundId; }
    public int getFkBatFirstTeamID() { return fkBatFirstTeamID; }
    public int getInning() { return inning; }
    public int getCurrentInning() { return currentInning; }
    public void setCurrentInning(int currentInning) { this.currentInning = currentInning; }
    /** The name of the side with this id, one of the match's two. */
    public String getTeamName(int teamId) { return teamId == fkTeamId1 ? team1Name : team2Name; }
    public String getMatchResult() { return matchResult; }
    public void setMatchResult(String matchResult) { this.matchResult = matchResult; }
    public String getWinBy() { return winBy; }
    public void setWinBy(String winBy) { this.winBy = winBy; }
    public int getFkWonTeamID() { return fkWonTeamID; }
    public void setFkWonTeamID(int fkWonTeamID) { this.fkWonTeamID = fkWonTeamID; }
}
