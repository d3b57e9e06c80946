/*
 * One side's innings, held as fields that convert to and from a match_score row. Parcelling writes
 * getContentValues, and reading parses it back through DatabaseHelper.toJson into the JSON
 * constructor, so both must use the same keys. A score made with the no-argument constructor has
 * id 0, which getContentValues leaves out. The round trip keeps that: an absent key reads back as
 * 0.
 */
package com.norvirex.norvirex.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.norvirex.database.DatabaseHelper;

import org.json.JSONObject;

import static com.norvirex.norvirex.database.contract.MatchScoreTable.*;

/** One innings of a side: a row of the match_score table. */
public class MatchScore implements Parcelable {
    /**
     * Counts, flags and the id are ints that default to 0.
     */
    private int pkMatchDetId, fkMatchId, fkTeamId, inning, totalRun, totalExtra, totalWicket, penaltyRun, trailBy, leadBy, isDeclare, isForfeited, isFollowOn, isAllOut;
    private String oversPlayed, inningStartTime, inningEndTime;

    /**
     * Leaves every int at 0 and every string null, oversPlayed included, until a setter fills it;
     * firstInnings in the start-match screen sets it to "0".
     */
    public MatchScore() {
    }

    public MatchScore(JSONObject json) {
        pkMatchDetId = json.optInt(PK_MATCH_DET_ID);
        fkMatchId = json.optInt(FK_MATCH_ID);
        fkTeamId = json.optInt(FK_TEAM_ID);
        inning = json.optInt(INNING);
        // Overs are a string, falling back to "0" when absent, unlike the int columns, which fall
        // back to 0.
        oversPlayed = json.optString(OVERS_PLAYED, "0");
        totalRun = json.optInt(TOTAL_RUN);
        totalExtra = json.optInt(TOTAL_EXTRA);
        totalWicket = json.optInt(TOTAL_WICKET);
        penaltyRun = json.optInt(PENALTY_RUN);
        trailBy = json.optInt(TRAIL_BY);
        leadBy = json.optInt(LEAD_BY);
        isDeclare = json.optInt(IS_DECLARE);
        isForfeited = json.optInt(IS_FORFEITED);
        isFollowOn = json.optInt(IS_FOLLOW_ON);
        isAllOut = json.optInt(IS_ALL_OUT);
        // The two times fall back to null rather than "", so a missing time stays null in the row.
        inningStartTime = json.optString(INNING_START_TIME, null);
        inningEndTime = json.optString(INNING_END_TIME, null);
    }

    /** The row; without its id while the database has not given one. */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // An id of 0 means the database has not assigned one, so the key is left out and the
        // insert can assign it.
        if (pkMatchDetId != 0)
            values.put(PK_MATCH_DET_ID, pkMatchDetId);
        values.put(FK_MATCH_ID, fkMatchId);
        values.put(FK_TEAM_ID, fkTeamId);
        values.put(INNING, inning);
        values.put(OVERS_PLAYED, oversPlayed);
        values.put(TOTAL_RUN, totalRun);
        values.put(TOTAL_EXTRA, totalExtra);
        values.put(TOTAL_WICKET, totalWicket);
        values.put(PENALTY_RUN, penaltyRun);
        values.put(TRAIL_BY, trailBy);
        values.put(LEAD_BY, leadBy);
        values.put(IS_DECLARE, isDeclare);
        values.put(IS_FORFEITED, isForfeited);
        values.put(IS_FOLLOW_ON, isFollowOn);
        values.put(IS_ALL_OUT, isAllOut);
        values.put(INNING_START_TIME, inningStartTime);
        values.put(INNING_END_TIME, inningEndTime);
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel format is exactly the row from getContentValues.
        getContentValues().writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatchScore> CREATOR = new Creator<MatchScore>() {
        @Override
        public MatchScore createFromParcel(Parcel in) {
            // The row is turned into JSON first so one constructor serves both the backend and the
            // parcel.
            return new MatchScore(DatabaseHelper.toJson(ContentValues.CREATOR.createFromParcel(in)));
        }

        @Override
        public MatchScore[] newArray(int size) {
            return new MatchScore[size];
        }
    };

    public int getPkMatchDetId() { return pkMatchDetId; }
    public void setPkMatchDetId(int pkMatchDetId) { this.pkMatchDetId = pkMatchDetId; }
    public int getFkMatchId() { return fkMatchId; }
    public void setFkMatchId(int fkMatchId) { this.fkMatchId = fkMatchId; }
    public int getFkTeamId() { return fkTeamId; }
    public void setFkTeamId(int fkTeamId) { this.fkTeamId = fkTeamId; }
    public int getInning() { return inning; }
    public void setInning(int inning) { this.inning = inning; }
    public String getOversPlayed() { return oversPlayed; }
    public void setOversPlayed(String oversPlayed) { this.oversPlayed = oversPlayed; }
    public int getTotalRun() { return totalRun; }
    public void setTotalRun(int totalRun) { this.totalRun = totalRun; }
    public void setTotalExtra(int totalExtra) { this.totalExtra = totalExtra; }
    public int getTotalWicket() { return totalWicket; }
    public void setTotalWicket(int totalWicket) { this.totalWicket = totalWicket; }
    public void setPenaltyRun(int penaltyRun) { this.penaltyRun = penaltyRun; }
    public int getTrailBy() { return trailBy; }
    public void setTrailBy(int trailBy) { this.trailBy = trailBy; }
    public int getLeadBy() { return leadBy; }
    public void setLeadBy(int leadBy) { this.leadBy = leadBy; }
    public void setIsDeclare(int isDeclare) { this.isDeclare = isDeclare; }
    public int getIsForfeited() { return isForfeited; }
    public void setIsForfeited(int isForfeited) { this.isForfeited = isForfeited; }
    public int getIsFollowOn() { return isFollowOn; }
    public void setIsFollowOn(int isFollowOn) { this.isFollowOn = isFollowOn; }
    public int getIsAllOut() { return isAllOut; }
    public void setIsAllOut(int isAllOut) { this.isAllOut = isAllOut; }
    public void setInningStartTime(String inningStartTime) { this.inningStartTime = inningStartTime; }
    public String getInningEndTime() { return inningEndTime; }
    public void setInningEndTime(String inningEndTime) { this.inningEndTime = inningEndTime; }
}
