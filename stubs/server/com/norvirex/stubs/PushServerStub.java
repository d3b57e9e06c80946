package com.norvirex.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push SDK's server (in.netcore.smartechfcm), which cannot be reached from here:
 * an HTTP server on 127.0.0.1, its data in memory. It keeps every payload the SDK posts
 * (POST /register, /login, /eventTracking, /profilePush, /opened, /delivered, /replied), and
 * answers the amplifier's GET /pushamp?appid=&pushid=&lts= with its settings (pa_enable, pa_freq)
 * and the pushes queued for that push id at or after lts (seconds). A run queues a push with
 * queue(pushId, data) or POST /queue?pushid=... (the push's data as body); GET /image.png is a
 * picture for pushes, sent as octet-stream so that URL.getContent() gives a stream on the JVM too.
 * A run sets the status of the next posts in answers (a post not answered 200 is not kept).
 */
public class PushServerStub {
    /** The port of the app's push_server_url setting. */
    public static final int PORT = 8790;
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQjlPAihiGlgQA8VomQWxTbdcAAAAASUVORK5CYII=");

    public int paEnable = 1;
    public int paFreq = 15;
    /** The status of each next post, in turn; 200 once none is left. */
    public final List<Integer> answers = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<JsonObject>> posts = new HashMap<>();
    private final List<JsonObject> queued = new ArrayList<>();
    private final HttpServer server;

    public PushServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public static PushServerStub start(int port) throws IOException {
        PushServerStub stub = new PushServerStub(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The payloads posted to /action, oldest first. */
    public synchronized List<JsonObject> posted(String action) {
        return new ArrayList<>(posts.getOrDefault(action, new ArrayList<>()));
    }

    /** Queues a push (its "data": title, message, trid, sound, ...) for the amplifier of pushId. */
    public synchronized void queue(String pushId, JsonObject data) {
        JsonObject push = new JsonObject();
        push.addProperty("pushid", pushId);
        push.addProperty("time", System.currentTimeMillis() / 1000);
        push.add("data", data);
        queued.add(push);
    }

    private synchronized String pushAmp(Map<String, String> query) {
        JsonArray notifications = new JsonArray();
        long since = Long.parseLong(query.getOrDefault("lts", "0"));
        for (JsonObject push : queued)
            if (push.get("pushid").getAsString().equals(query.get("pushid")) && push.get("time").getAsLong() >= since)
                notifications.add(push.get("data"));
        JsonObject answer = new JsonObject();
        answer.addProperty("pa_enable", paEnable);
        answer.addProperty("pa_freq", paFreq);
        answer.add("notifications", notifications);
        return answer.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        byte[] answer = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
        String type = "application/json";
        int status = 200;
        if (exchange.getRequestMethod().equals("GET") && path.equals("pushamp")) {
            answer = pushAmp(query).getBytes(StandardCharsets.UTF_8);
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("image.png")) {
            answer = IMAGE;
            type = "application/octet-stream";
        } else {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (path.equals("queue"))
                queue(query.get("pushid"), body.getAsJsonObject());
            else
                synchronized (this) {
                    status = answers.isEmpty() ? 200 : answers.remove(0);
                    if (status == 200)
                        posts.computeIfAbsent(path, k -> new ArrayList<>()).add(body.getAsJsonObject());
                }
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("push server stand-in on http://127.0.0.1:" + PORT + "/");
    }
}
