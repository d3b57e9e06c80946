package com.norvirex.stubs;

import static com.norvirex.stubs.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the backend's match scoring routes, on BackendStub's tables: innings started,
 * ended and deleted ("match_innings"), match events ("match_events"), the sync of a match's local
 * rows (tables named as the app's), match photos ("match_media"), a new match cloned from an earlier
 * one with its sides and squads, and the sponsor-pro texts ("sponsor_pro").
 */
public class MatchRoutes {
    /** The app's local tables a sync may carry. */
    private static final List<String> SYNCED = Arrays.asList("match", "match_score", "player_batting", "player_bowling", "inning_pause");

    public static void register(BackendStub stub) {
        stub.route("POST", "match/start-inning", r -> inning(stub, r, "start"));
        stub.route("POST", "match/end-inning", r -> inning(stub, r, "end"));
        stub.route("POST", "match/(\\d+)/inning/(\\d+)/delete", r -> {
            r.user();
            stub.find("match", "pk_matchID", r.intPath(1));
            JsonArray innings = stub.table("match_innings");
            int before = innings.size();
            removeRows(innings, "match_id", r.intPath(1), "inning", r.intPath(2));
            JsonObject answer = new JsonObject();
            answer.addProperty("deleted", before - innings.size());
            return answer;
        });
        stub.route("POST", "match/pause", r -> {
            JsonObject event = r.body.deepCopy();
            event.addProperty("user_id", r.user().get("user_id").getAsInt());
            stub.find("match", "pk_matchID", Integer.parseInt(str(r.body, "match_id")));
            stub.table("match_events").add(event);
            return event;
        });
        stub.route("POST", "match/sync", r -> {
            r.user();
            int matchId = r.body.get("match_id").getAsInt();
            JsonObject match = stub.find("match", "pk_matchID", matchId);
            JsonObject rows = r.body.getAsJsonObject("rows");
            int count = 0;
            for (String table : rows.keySet()) {
                if (!SYNCED.contains(table))
                    throw new BackendStub.Fail(400, "Unknown table " + table);
                JsonArray given = rows.getAsJsonArray(table);
                count += given.size();
                if (table.equals("match")) {
                    for (JsonElement row : given)
                        for (String key : row.getAsJsonObject().keySet())
                            match.add(key, row.getAsJsonObject().get(key));
                } else {
                    removeRows(stub.table(table), "fk_matchID", matchId, null, 0);
                    stub.table(table).addAll(given);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("synced", count);
            return answer;
        });
        stub.route("POST", "match/(\\d+)/media", r -> {
            JsonObject user = r.user();
            stub.find("match", "pk_matchID", r.intPath(1));
            // a multipart body: the file part's name and bytes, between its headers and the next boundary
            String body = new String(r.raw, StandardCharsets.ISO_8859_1);
            int name = body.indexOf("filename=\"");
            if (name < 0)
                throw new BackendStub.Fail(400, "No file in the upload");
            int start = body.indexOf("\r\n\r\n", name) + 4;
            int end = body.indexOf("\r\n" + body.substring(0, body.indexOf("\r\n")), start);
            JsonObject media = new JsonObject();
            media.addProperty("match_id", r.intPath(1));
            media.addProperty("user_id", user.get("user_id").getAsInt());
            media.addProperty("file_name", body.substring(name + 10, body.indexOf('"', name + 10)));
            media.addProperty("size", end - start);
            stub.table("match_media").add(media);
            return media;
        });
        stub.route("POST", "match/(\\d+)/clone", r -> {
            r.user();
            JsonObject source = stub.find("match", "pk_matchID", r.intPath(1));
            int newId = 0;
            for (JsonElement row : stub.table("match"))
                newId = Math.max(newId, row.getAsJsonObject().get("pk_matchID").getAsInt() + 1);
            JsonObject match = source.deepCopy();
            for (String result : new String[]{"match_result", "win_by", "fk_wonTeamID", "status"})
                match.remove(result);
            match.addProperty("pk_matchID", newId);
            match.addProperty("current_inning", 1);
            JsonArray teams = new JsonArray(), players = new JsonArray(), squads = new JsonArray();
            teams.add(stub.find("team", "pk_teamID", source.get("fk_teamID1").getAsInt()));
            teams.add(stub.find("team", "pk_teamID", source.get("fk_teamID2").getAsInt()));
            for (JsonElement row : stub.table("playing_squad"))
                if (row.getAsJsonObject().get("fk_matchID").getAsInt() == r.intPath(1)) {
                    JsonObject squad = row.getAsJsonObject().deepCopy();
                    squad.addProperty("fk_matchID", newId);
                    squads.add(squad);
                    players.add(stub.find("player", "pk_playerID", squad.get("fk_playerID").getAsInt()));
                }
            stub.table("match").add(match);
            stub.table("playing_squad").addAll(squads);
            JsonObject answer = new JsonObject();
            answer.add("match", new JsonArray());
            answer.getAsJsonArray("match").add(match);
            answer.add("team", teams);
            answer.add("player", players);
            answer.add("playing_squad", squads);
            answer.add("ground", new JsonArray());
            answer.getAsJsonArray("ground").add(stub.find("ground", "pk_groundID", source.get("fk_groundID").getAsInt()));
            return answer;
        });
        stub.route("GET", "sponsor-pro", r -> stub.db.get("sponsor_pro"));
    }

    private static JsonElement inning(BackendStub stub, BackendStub.Request r, String event) {
        JsonObject inning = r.body.deepCopy();
        inning.addProperty("user_id", r.user().get("user_id").getAsInt());
        inning.addProperty("event", event);
        JsonObject match = stub.find("match", "pk_matchID", Integer.parseInt(str(r.body, "match_id")));
        if ("1".equals(str(r.body, "is_end")))
            match.addProperty("status", "completed");
        stub.table("match_innings").add(inning);
        return inning;
    }

    /** Removes the rows whose key equals id (and, when key2 is given, whose key2 equals id2). */
    private static void removeRows(JsonArray table, String key, int id, String key2, int id2) {
        for (int i = table.size() - 1; i >= 0; i--) {
            JsonObject row = table.get(i).getAsJsonObject();
            if (row.get(key).getAsInt() == id && (key2 == null || row.get(key2).getAsInt() == id2))
                table.remove(i);
        }
    }
}
