package com.norvirex.norvirex.model;

import java.io.Serializable;

/** A bowler's row for one inning. */
public class PlayerBowlingInfo implements Serializable {
    private int fkMatchId;
    private int fkTeamId;
    private int fkPlayerId;
    private int inning;
    private String overs;
    private int run;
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
}
