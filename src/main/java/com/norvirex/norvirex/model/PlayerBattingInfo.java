package com.norvirex.norvirex.model;

import java.io.Serializable;

/** A batsman's row for one inning: position and status ("SB" striker, "NSB" non-striker, ...). */
public class PlayerBattingInfo implements Serializable {
    private int fkMatchId;
    private int fkTeamId;
    private int fkPlayerId;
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
}
