package com.norvirex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which cannot be reached from here: a small HTTP server on
 * 127.0.0.1. Its data is seeded from stubs/seed.json and changed by the calls the app makes; each
 * answer is computed from that data and the request. Every answer is {"status":true,"data":...}
 * or {"status":false,"message":...} with an HTTP error code.
 */
public class BackendStub {
    /** The port of the app's api_base_url setting. */
    public static final int PORT = 8765;

    public final JsonObject db;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    public interface Handler {
        JsonElement handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** A refused request: the HTTP code and the message the app shows. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public class Request {
        public final Matcher path;
        public final JsonObject body;
        public final Map<String, String> query;
        public final String token;
        /** The body as sent (a multipart upload is not JSON). */
        public final byte[] raw;

        Request(Matcher path, JsonObject body, Map<String, String> query, String token, byte[] raw) {
            this.path = path;
            this.body = body;
            this.query = query;
            this.token = token;
            this.raw = raw;
        }

        public int intPath(int group) {
            return Integer.parseInt(path.group(group));
        }

        /** The user whose token the request carries; 401 without one. */
        public JsonObject user() {
            for (JsonElement user : table("users"))
                if (token != null && !token.isEmpty() && token.equals(str(user.getAsJsonObject(), "access_token")))
                    return user.getAsJsonObject();
            throw new Fail(401, "Please sign in again");
        }
    }

    public BackendStub(int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.seed", "stubs/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        route("POST", "user/sign-in", this::signIn);
        route("POST", "user/sign-out", r -> {
            r.user().addProperty("access_token", "");
            return new JsonObject();
        });
        route("GET", "association/tournaments", r -> table("tournaments"));
        ProRoutes.register(this);
        TournamentRoutes.register(this);
        MatchRoutes.register(this);
        PlayerRoutes.register(this);
    }

    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/" + regex), handler));
    }

    public JsonArray table(String name) {
        if (!db.has(name))
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The row of table whose key equals id; 404 when there is none. */
    public JsonObject find(String table, String key, int id) {
        for (JsonElement row : table(table))
            if (row.getAsJsonObject().has(key) && row.getAsJsonObject().get(key).getAsInt() == id)
                return row.getAsJsonObject();
        throw new Fail(404, "Not found");
    }

    /** The player with this id, whichever of users (user_id), players and player (pk_playerID) holds them: their rows merged, under both keys; 404 when none does. */
    public JsonObject findPlayer(int id) {
        JsonObject player = new JsonObject();
        for (String[] table : new String[][]{{"player", "pk_playerID"}, {"players", "pk_playerID"}, {"users", "user_id"}})
            for (JsonElement row : table(table[0]))
                if (row.getAsJsonObject().has(table[1]) && row.getAsJsonObject().get(table[1]).getAsInt() == id)
                    row.getAsJsonObject().entrySet().forEach(field -> player.add(field.getKey(), field.getValue()));
        if (player.size() == 0)
            throw new Fail(404, "Not found");
        player.addProperty("user_id", id);
        player.addProperty("pk_playerID", id);
        return player;
    }

    public static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private JsonElement signIn(Request r) {
        String name = str(r.body, "name");
        String mobile = str(r.body, "mobile");
        if (name.isEmpty() || mobile.isEmpty())
            throw new Fail(400, "Name and mobile are required");
        JsonObject user = null;
        int nextId = 1;
        for (JsonElement row : table("users")) {
            nextId = Math.max(nextId, row.getAsJsonObject().get("user_id").getAsInt() + 1);
            if (mobile.equals(str(row.getAsJsonObject(), "mobile")))
                user = row.getAsJsonObject();
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", nextId);
            user.addProperty("name", name);
            user.addProperty("mobile", mobile);
            table("users").add(user);
        }
        user.addProperty("access_token", UUID.randomUUID().toString());
        return user;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        int code = 200;
        try {
            String uri = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            JsonElement body;
            try {
                body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (JsonParseException notJson) {
                body = new JsonObject();
            }
            Route found = null;
            Matcher matcher = null;
            for (Route route : routes) {
                matcher = route.path.matcher(uri);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    found = route;
                    break;
                }
            }
            if (found == null)
                throw new Fail(404, "No such endpoint: " + uri);
            Request request = new Request(matcher, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), query,
                    exchange.getRequestHeaders().getFirst("api-key"), raw);
            JsonElement data;
            synchronized (db) {
                data = found.handler.handle(request);
            }
            answer.addProperty("status", true);
            answer.add("data", data);
        } catch (Fail fail) {
            code = fail.code;
            answer.addProperty("status", false);
            answer.addProperty("message", fail.getMessage());
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }
}
