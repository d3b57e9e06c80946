/*
 * Plain holder of one bowler's figures for an innings, with getters, setters and a conversion to
 * ContentValues. It implements Serializable so that a Player can carry it inside a Parcel.
 */
package com.norvirex.norvirex.model;

import android.content.ContentValues;

import java.io.Serializable;

import static com.norvirex.norvirex.database.contract.BowlingTable.*;

/** A bowler's row for one inning. */
public class PlayerBowlingInfo implements Serializable {
    /**
     * Kept on the object only; getContentValues never writes it.
     */
    private int pkBowlingId;
    private int fkMatchId;
    private int fkTeamId;
    private int fkPlayerId;
    private int inning;
    /**
     * Overs are held as a string, not a number.
     */
    private String overs;
    private int run;
    /**
     * Both dates are stored as the strings given; nothing here sets or parses them.
     */
    private String createdDate;
    private String modifiedDate;

    public int getFkMatchId() { return fkMatchId; }
    public void setFkMatchId(int fkMatchId) { this.fkMatchId = fkMatchId; }
    public int getFkTeamId() { return fkTeamId; }
    public void setFkTeamId(int fkTeamId) { this.fkTeamId = fkTeamId; }
    public int getFkPlayerId() { return fkPlayerId; }
    public void setFkPlayerId(int fkPlayerId) { this.fkPlayerId = fkPlayerId; }
    public int getInning() { return inning; }
    public void setInning(int inning) { this.inning = inning; }
    public String getOvers() { return overs; }
    public void setOvers(String overs) { this.overs = overs; }
    public int getRun() { return run; }
    public void setRun(int run) { this.run = run; }
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public String getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(String modifiedDate) { this.modifiedDate = modifiedDate; }
    public int getPkBowlingId() { return pkBowlingId; }
    public void setPkBowlingId(int pkBowlingId) { this.pkBowlingId = pkBowlingId; }

    /**
     * Writes every field except pkBowlingId, so an insert lets the database choose the id; null
     * overs or dates go in as null.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(FK_MATCH_ID, fkMatchId);
        values.put(FK_TEAM_ID, fkTeamId);
        values.put(FK_PLAYER_ID, fkPlayerId);
        values.put(INNING, inning);
        values.put(OVERS, overs);
        values.put(RUN, run);
        values.put(CREATED_DATE, createdDate);
        values.put(MODIFIED_DATE, modifiedDate);
        return values;
    }
}
