/*
 * Plain holder of one batsman's row for an innings, with getters, setters and a conversion to
 * ContentValues. It implements Serializable so that a Player can carry it inside a Parcel.
 */
package com.norvirex.norvirex.model;

import android.content.ContentValues;

import java.io.Serializable;

import static com.norvirex.norvirex.database.contract.BattingTable.*;

/** A batsman's row for one inning: position and status ("SB" striker, "NSB" non-striker, ...). */
public class PlayerBattingInfo implements Serializable {
    /**
     * Kept on the object only; getContentValues never writes it.
     */
    private int pkBattingId;
    private int fkMatchId;
    private int fkTeamId;
    private int fkPlayerId;
    /**
     * The innings number, which together with the match, team and player ids identifies the row.
     */
    private int inning;
    private int position;
    private String status;
    private String outOther;

    public int getFkMatchId() { return fkMatchId; }
    public void setFkMatchId(int fkMatchId) { this.fkMatchId = fkMatchId; }
    public int getFkTeamId() { return fkTeamId; }
    public void setFkTeamId(int fkTeamId) { this.fkTeamId = fkTeamId; }
    public int getFkPlayerId() { return fkPlayerId; }
    public void setFkPlayerId(int fkPlayerId) { this.fkPlayerId = fkPlayerId; }
    public int getInning() { return inning; }
    public void setInning(int inning) { this.inning = inning; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getOutOther() { return outOther; }
    public void setOutOther(String outOther) { this.outOther = outOther; }
    public int getPkBattingId() { return pkBattingId; }
    public void setPkBattingId(int pkBattingId) { this.pkBattingId = pkBattingId; }

    /**
     * Writes every field except pkBattingId, so inserting this row lets the database choose the
     * id. status and outOther go in as given, null included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(FK_MATCH_ID, fkMatchId);
        values.put(FK_TEAM_ID, fkTeamId);
        values.put(FK_PLAYER_ID, fkPlayerId);
        values.put(INNING, inning);
        values.put(POSITION, position);
        values.put(STATUS, status);
        values.put(OUT_OTHER, outOther);
        return values;
    }
}
