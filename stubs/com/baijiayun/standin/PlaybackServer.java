package com.baijiayun.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the playback API, on 127.0.0.1. It keeps recorded classes: each room's token, its
 * video (asked of the VOD server stand-in, VodServer), its expressions and its signal files
 * ("all.json" and "chat_N.json"). POST /appapi/playback/getPlayInfo answers with the room's video
 * and the addresses of its signal files, or the server's error for a wrong token or an unknown
 * room; POST /appapi/playback/getExpressionInfo gives the expressions; GET /signal/<room>/<name>
 * serves a signal file, and /signal/<room>/package.tar.gz the offline signal package made from them.
 */
public class PlaybackServer {
    public static final int CODE_TOKEN_INVALID = 5102;
    public static final int CODE_ROOM_NOT_FOUND = 5001;

    public static class Room {
        final String key;
        final long roomId;
        final String token;
        final String vodHost;
        final long videoId;
        final String vodToken;
        final JsonArray expressions = new JsonArray();
        /** The partner's settings sent with the room; null sends none. */
        public JsonObject partnerConfig = new JsonObject();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        /** Files listed in the play info that the file server has lost. */
        final java.util.Set<String> lost = ConcurrentHashMap.newKeySet();

        Room(String key, long roomId, String token, String vodHost, long videoId, String vodToken) {
            this.key = key;
            this.roomId = roomId;
            this.token = token;
            this.vodHost = vodHost;
            this.videoId = videoId;
            this.vodToken = vodToken;
        }
    }

    private final HttpServer http;
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** Every request's path, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public PlaybackServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/appapi/playback/getPlayInfo", this::playInfo);
        http.createContext("/appapi/playback/getExpressionInfo", this::expressionInfo);
        http.createContext("/signal/", this::signalFile);
        http.start();
    }

    /** 127.0.0.1:port, for BJYPlayerSDK.customEnvironmentSuffix. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A room (sessionId 0: a class without sessions) whose video is videoId on the VOD server at
     * vodHost (VodServer.host()), asked for with vodToken.
     */
    public Room addRoom(long roomId, long sessionId, String token, String vodHost, long videoId, String vodToken) {
        Room room = new Room(key(roomId, sessionId), roomId, token, vodHost, videoId, vodToken);
        rooms.put(room.key, room);
        return room;
    }

    /** A signal file of the room: "all.json" or "chat_N.json". */
    public void putSignalFile(Room room, String name, String content) {
        room.files.put(name, content.getBytes(StandardCharsets.UTF_8));
    }

    /** The file stays listed in the play info, but asking for it gives 404. */
    public void loseSignalFile(Room room, String name) {
        room.lost.add(name);
    }

    public void addExpression(Room room, String key, String url) {
        JsonObject expression = new JsonObject();
        expression.addProperty("key", key);
        expression.addProperty("url", url);
        room.expressions.add(expression);
    }

    /**
     * Writes the room's offline signal package: a gzip tar of its files and expression.json, in a
     * folder named by the room id.
     */
    public void writePackage(Room room, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(packageOf(room));
        }
    }

    private static String key(long roomId, long sessionId) {
        return sessionId > 0 ? roomId + "_" + sessionId : String.valueOf(roomId);
    }

    private void playInfo(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        Map<String, String> form = form(exchange);
        long sessionId = form.containsKey("session_id") ? Long.parseLong(form.get("session_id")) : 0;
        Room room = rooms.get(key(Long.parseLong(form.get("class_id")), sessionId));
        JsonObject answer = new JsonObject();
        if (room == null) {
            answer.addProperty("code", CODE_ROOM_NOT_FOUND);
            answer.addProperty("msg", "回放不存在");
        } else if (!room.token.equals(form.get("token"))) {
            answer.addProperty("code", CODE_TOKEN_INVALID);
            answer.addProperty("msg", "token无效");
        } else {
            String base = "http://" + host() + "/signal/" + room.key + "/";
            JsonObject data = videoOf(room);
            if (room.partnerConfig != null) {
                JsonObject partnerConfig = room.partnerConfig.deepCopy();
                if (!partnerConfig.has("config")) partnerConfig.add("config", new JsonObject());
                data.add("partner_config", partnerConfig);
            }
            JsonObject signal = new JsonObject();
            JsonArray chat = new JsonArray();
            for (String name : room.files.keySet()) {
                JsonObject file = new JsonObject();
                file.addProperty("url", base + name);
                file.addProperty("name", name.replace(".json", ""));
                if (name.equals("all.json")) signal.add("all", file);
                else if (name.startsWith("chat_")) chat.add(file);
            }
            signal.add("chat", chat);
            data.add("signal", signal);
            JsonObject packageSignal = new JsonObject();
            packageSignal.addProperty("package_url", base + "package.tar.gz");
            data.add("package_signal", packageSignal);
            answer.addProperty("code", 0);
            answer.addProperty("msg", "");
            answer.add("data", data);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The room's video as the VOD server gives it (its getPlayUrl answer's data). */
    private static JsonObject videoOf(Room room) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + room.vodHost + "/vod/video/getPlayUrl").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("vid=" + room.videoId + "&token=" + URLEncoder.encode(room.vodToken, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    private void expressionInfo(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        Room room = null;
        String classId = form(exchange).get("class_id");
        for (Room r : rooms.values()) {
            if (r.key.equals(classId) || r.key.startsWith(classId + "_")) room = r;
        }
        JsonObject data = new JsonObject();
        data.add("expression", room == null ? new JsonArray() : room.expressions);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void signalFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.substring("/signal/".length()).split("/", 2);
        Room room = rooms.get(parts[0]);
        byte[] body = null;
        if (room != null && parts.length == 2) {
            body = parts[1].equals("package.tar.gz") ? packageOf(room) : room.lost.contains(parts[1]) ? null : room.files.get(parts[1]);
        }
        if (body == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, body);
        }
    }

    private byte[] packageOf(Room room) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Map<String, byte[]> files = new LinkedHashMap<>(room.files);
        JsonObject expressionData = new JsonObject();
        expressionData.add("expression", room.expressions);
        JsonObject expression = new JsonObject();
        expression.add("data", expressionData);
        files.put("expression.json", expression.toString().getBytes(StandardCharsets.UTF_8));
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                TarArchiveEntry entry = new TarArchiveEntry(room.roomId + "/" + file.getKey());
                entry.setSize(file.getValue().length);
                tar.putArchiveEntry(entry);
                tar.write(file.getValue());
                tar.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
