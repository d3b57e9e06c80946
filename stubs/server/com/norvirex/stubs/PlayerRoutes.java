package com.norvirex.stubs;

import static com.norvirex.stubs.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The backend stand-in's player routes: popular players of a city, follow and unfollow, contacts
 * upload, a player's mini profile, a team and the user's match challenges. Seed keys: players
 * (with city_id and mobile), follows (follower user_id, player_id), teams, challenges.
 */
class PlayerRoutes {

    static void register(BackendStub b) {
        b.route("GET", "player/popular", r -> {
            JsonObject user = userOrNull(r);
            int cityId = Integer.parseInt(r.query.getOrDefault("city_id", "0"));
            List<JsonObject> players = new ArrayList<>();
            for (JsonElement row : b.table("players")) {
                JsonObject player = row.getAsJsonObject();
                if ((cityId == 0 || player.get("city_id").getAsInt() == cityId) && (user == null || id(player) != user.get("user_id").getAsInt()))
                    players.add(summary(b, player, user));
            }
            players.sort((p, q) -> q.get("followers").getAsInt() - p.get("followers").getAsInt());
            JsonArray answer = new JsonArray();
            players.forEach(answer::add);
            return answer;
        });
        b.route("POST", "player/follow", r -> {
            JsonObject player = b.findPlayer(r.body.get("player_id").getAsInt());
            JsonObject user = r.user();
            if (!follows(b, user, id(player))) {
                JsonObject follow = new JsonObject();
                follow.addProperty("user_id", user.get("user_id").getAsInt());
                follow.addProperty("player_id", id(player));
                b.table("follows").add(follow);
            }
            return summary(b, player, user);
        });
        b.route("POST", "player/unfollow", r -> {
            JsonObject player = b.findPlayer(r.body.get("player_id").getAsInt());
            JsonObject user = r.user();
            b.table("follows").remove(followRow(b, user, id(player)));
            return summary(b, player, user);
        });
        b.route("POST", "player/contacts", r -> {
            JsonObject user = r.user();
            user.add("contacts", r.body.getAsJsonArray("contacts"));
            Set<String> numbers = new HashSet<>();
            for (JsonElement number : user.getAsJsonArray("contacts"))
                numbers.add(lastTenDigits(number.getAsString()));
            JsonArray found = new JsonArray();
            for (JsonElement row : b.table("players"))
                if (numbers.contains(lastTenDigits(str(row.getAsJsonObject(), "mobile"))))
                    found.add(summary(b, row.getAsJsonObject(), user));
            return found;
        });
        b.route("GET", "player/(\\d+)/mini", r -> {
            JsonObject player = b.findPlayer(r.intPath(1));
            JsonObject mini = summary(b, player, userOrNull(r));
            mini.addProperty("profile_photo", str(player, "photo"));
            mini.addProperty("is_pro", player.has("is_pro") ? player.get("is_pro").getAsInt() : 0);
            mini.addProperty("is_valid_device", 1);
            return mini;
        });
        b.route("GET", "team/(\\d+)", r -> b.find("teams", "team_id", r.intPath(1)));
        b.route("GET", "challenges/(sent|received)", r -> {
            int userId = r.user().get("user_id").getAsInt();
            boolean sent = r.path.group(1).equals("sent");
            JsonArray answer = new JsonArray();
            for (JsonElement row : b.table("challenges")) {
                JsonObject challenge = row.getAsJsonObject();
                if (challenge.get(sent ? "from_user_id" : "to_user_id").getAsInt() != userId)
                    continue;
                JsonObject item = new JsonObject();
                item.add("challenge_id", challenge.get("challenge_id"));
                item.addProperty("team_name", str(b.find("teams", "team_id", challenge.get(sent ? "from_team_id" : "to_team_id").getAsInt()), "team_name"));
                item.addProperty("opponent_team_name", str(b.find("teams", "team_id", challenge.get(sent ? "to_team_id" : "from_team_id").getAsInt()), "team_name"));
                item.add("match_date", challenge.get("match_date"));
                item.add("ground_name", challenge.get("ground_name"));
                answer.add(item);
            }
            return answer;
        });
    }

    private static int id(JsonObject player) {
        return player.get("pk_playerID").getAsInt();
    }

    private static JsonObject userOrNull(BackendStub.Request r) {
        try {
            return r.user();
        } catch (BackendStub.Fail guest) {
            return null;
        }
    }

    private static JsonElement followRow(BackendStub b, JsonObject user, int playerId) {
        for (JsonElement row : b.table("follows"))
            if (row.getAsJsonObject().get("user_id").getAsInt() == user.get("user_id").getAsInt() && row.getAsJsonObject().get("player_id").getAsInt() == playerId)
                return row;
        return null;
    }

    private static boolean follows(BackendStub b, JsonObject user, int playerId) {
        return user != null && followRow(b, user, playerId) != null;
    }

    /** A player as the app's Player reads it, with whether the user follows and how many do. */
    private static JsonObject summary(BackendStub b, JsonObject player, JsonObject user) {
        JsonObject summary = new JsonObject();
        summary.addProperty("pk_playerID", id(player));
        summary.addProperty("name", str(player, "name"));
        summary.addProperty("photo", str(player, "photo"));
        summary.addProperty("is_follow", follows(b, user, id(player)) ? 1 : 0);
        int followers = 0;
        for (JsonElement row : b.table("follows"))
            if (row.getAsJsonObject().get("player_id").getAsInt() == id(player))
                followers++;
        summary.addProperty("followers", followers);
        return summary;
    }

    private static String lastTenDigits(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }
}
