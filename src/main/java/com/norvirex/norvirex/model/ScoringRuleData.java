package com.norvirex.norvirex.model;

/** The state the scoring rules look at: the match, the batting side's innings and its batsmen. */
public class ScoringRuleData {
    /**
     * A plain holder whose fields start null. Whoever fills it sets each one.
     */
    public MatchScore battingTeamMatchDetail;
    public Match match;
    public Player batsmanA;
    public Player batsmanB;
}
