/*
 * Reads a tournament's id, name, city and dates from the backend's JSON once and keeps them
 * immutable; missing keys give 0 or an empty string.
 */
package com.norvirex.norvirex.model;

import org.json.JSONObject;

/** A tournament as the backend lists it. */
public class TournamentModel {
    private final int tournamentId;
    private final String name;
    private final String city;
    private final String startDate;
    private final String endDate;

    public TournamentModel(JSONObject json) {
        tournamentId = json.optInt("tournament_id");
        name = json.optString("tournament_name");
        city = json.optString("city_name");
        startDate = json.optString("from_date");
        endDate = json.optString("to_date");
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public String getName() {
        return name;
    }

    /** City and dates, e.g. "Pune, 2026-01-05 to 2026-01-20". */
    public String getDetail() {
        // The dates are joined exactly as sent, with no parsing. With no city and no dates, the
        // result is ",  to ".
        return city + ", " + startDate + " to " + endDate;
    }
}
