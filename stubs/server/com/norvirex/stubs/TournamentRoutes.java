package com.norvirex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the backend's tournament endpoints (detail, sponsors, each section's list), its
 * search and the player's profile and profile completion; part of BackendStub, answering from its
 * data.
 */
public class TournamentRoutes {
    /** The profile fields whose filling makes up the completion percentage. */
    static final String[] PROFILE_FIELDS = {"name", "mobile", "player_role", "batting_hand", "bowling_type"};

    public static void register(final BackendStub b) {
        b.route("GET", "tournament/(\\d+)", r -> {
            JsonObject detail = b.find("tournaments", "tournament_id", r.intPath(1)).deepCopy();
            detail.add("teams", rowsOf(b, "teams", r.intPath(1)));
            return detail;
        });
        b.route("GET", "tournament/(\\d+)/sponsors", r -> {
            String type = r.query.getOrDefault("sponsor_type", "");
            JsonArray sponsors = new JsonArray();
            for (JsonElement sponsor : rowsOf(b, "sponsors", r.intPath(1)))
                if (type.isEmpty() || type.equalsIgnoreCase(BackendStub.str(sponsor.getAsJsonObject(), "sponsor_type")))
                    sponsors.add(sponsor);
            return sponsors;
        });
        b.route("GET", "tournament/(\\d+)/(matches|leaderboard|boundaries|heroes|news|standings|media)",
                r -> rowsOf(b, r.path.group(2), r.intPath(1)));
        b.route("GET", "search", r -> {
            String table = r.query.getOrDefault("type", "").toLowerCase(Locale.ROOT);
            String text = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            if (text.isEmpty())
                throw new BackendStub.Fail(400, "Enter something to search");
            if (!b.db.has(table))
                throw new BackendStub.Fail(400, "Cannot search " + r.query.get("type"));
            JsonArray found = new JsonArray();
            for (JsonElement row : b.table(table))
                for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet())
                    if (field.getValue().isJsonPrimitive() && field.getValue().getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(row);
                        break;
                    }
            return found;
        });
        b.route("GET", "player/(\\d+)/progress", r -> {
            r.user();
            JsonObject player = b.findPlayer(r.intPath(1));
            int filled = 0;
            for (String field : PROFILE_FIELDS)
                if (!BackendStub.str(player, field).trim().isEmpty())
                    filled++;
            JsonObject progress = new JsonObject();
            progress.addProperty("progress", filled * 100 / PROFILE_FIELDS.length);
            return progress;
        });
        b.route("GET", "player/(\\d+)/profile", r -> {
            JsonObject profile = b.findPlayer(r.intPath(1));
            profile.remove("access_token");
            return profile;
        });
        b.route("POST", "player/profile", r -> {
            JsonObject user = r.user();
            if (BackendStub.str(r.body, "name").trim().isEmpty() || BackendStub.str(r.body, "mobile").trim().isEmpty())
                throw new BackendStub.Fail(400, "Name and mobile are required");
            for (String field : PROFILE_FIELDS)
                if (r.body.has(field))
                    user.addProperty(field, BackendStub.str(r.body, field));
            return user;
        });
    }

    /** The rows of a table that belong to the tournament; 404 when there is no such tournament. */
    private static JsonArray rowsOf(BackendStub b, String table, int tournamentId) {
        b.find("tournaments", "tournament_id", tournamentId);
        JsonArray rows = new JsonArray();
        for (JsonElement row : b.table(table))
            if (row.getAsJsonObject().has("tournament_id") && row.getAsJsonObject().get("tournament_id").getAsInt() == tournamentId)
                rows.add(row);
        return rows;
    }
}
