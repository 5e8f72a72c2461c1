package com.baijiayun.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the VOD server, on 127.0.0.1. /vod/video/getPlayUrl (form vid, token) answers with
 * the video: each definition with its size and its URL on two CDNs (cdn-a, then cdn-b to fall back
 * to), its subtitles, watermark and partner settings; a token it did not give is refused with code
 * 5102, one it gave for another video with 5103, one expired with 5101. It serves the video files
 * (signed URLs: after expireUrls, a URL given earlier is refused with HTTP 403; a CDN set down
 * answers 502) and the subtitle files, and keeps the path of each request.
 */
public class VodServer {
    public static final String[] CDNS = {"cdn-a", "cdn-b"};
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Map<Long, Video> videos = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Set<String> expiredTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> downCdns = ConcurrentHashMap.newKeySet();
    private volatile int sign = 1;

    public static class Video {
        final long id;
        final String title;
        /** definition name ("low", "high", "superHD", "720p", "1080p") to the file's bytes */
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final List<String[]> subtitles = new ArrayList<>();
        String watermark;
        JsonObject partnerConfig;

        Video(long id, String title) {
            this.id = id;
            this.title = title;
        }

        public Video subtitle(String name, String srt, boolean isDefault) {
            subtitles.add(new String[]{name, srt, String.valueOf(isDefault)});
            return this;
        }

        public Video watermark(String watermark) {
            this.watermark = watermark;
            return this;
        }

        public Video partnerConfig(JsonObject partnerConfig) {
            this.partnerConfig = partnerConfig;
            return this;
        }
    }

    public VodServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, new byte[0]);
            }
        });
        server.start();
    }

    /** "127.0.0.1:port", for BJYPlayerSDK.customEnvironmentSuffix. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public Video addVideo(long id, String title, String... definitions) {
        Video video = new Video(id, title);
        for (int i = 0; i < definitions.length; i++) {
            video.files.put(definitions[i], new byte[1024 * (i + 1)]);
        }
        videos.put(id, video);
        return video;
    }

    public String token(long videoId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, videoId);
        return token;
    }

    public void expireToken(String token) {
        expiredTokens.add(token);
    }

    /** URLs given so far are refused with 403 from now on. */
    public void expireUrls() {
        sign++;
    }

    public void setCdnDown(String cdn, boolean down) {
        if (down) {
            downCdns.add(cdn);
        } else {
            downCdns.remove(cdn);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path);
        String[] parts = path.split("/");
        if (path.equals("/vod/video/getPlayUrl")) {
            sendJson(exchange, playUrl(form(read(exchange.getRequestBody()))));
        } else if (parts.length == 5 && parts[1].equals("subtitle")) {
            // /subtitle/<vid>/<index>/<name>.srt
            Video video = videos.get(Long.parseLong(parts[2]));
            send(exchange, 200, video.subtitles.get(Integer.parseInt(parts[3]))[1].getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 5 && parts[1].startsWith("cdn-")) {
            // /<cdn>/<vid>/<definition>/video.mp4?sign=n
            Video video = videos.get(Long.parseLong(parts[2]));
            byte[] file = video == null ? null : video.files.get(parts[3]);
            if (downCdns.contains(parts[1])) {
                send(exchange, 502, new byte[0]);
            } else if (query == null || !query.equals("sign=" + sign)) {
                send(exchange, 403, new byte[0]);
            } else if (file == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, file);
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private JsonObject playUrl(Map<String, String> form) {
        JsonObject body = new JsonObject();
        long vid = Long.parseLong(form.getOrDefault("vid", "0"));
        String token = form.get("token");
        Long tokenVideo = token == null ? null : tokens.get(token);
        Video video = videos.get(vid);
        int code = tokenVideo == null ? 5102 : tokenVideo != vid ? 5103 : expiredTokens.contains(token) ? 5101 : video == null ? 5104 : 0;
        body.addProperty("code", code);
        if (code != 0) {
            body.addProperty("msg", code == 5101 ? "token expired" : code == 5104 ? "no such video" : "token invalid");
            return body;
        }
        String base = "http://" + host();
        JsonObject data = new JsonObject();
        data.addProperty("video_id", video.id);
        data.addProperty("title", video.title);
        data.addProperty("watermark", video.watermark);
        JsonArray playInfo = new JsonArray();
        for (Map.Entry<String, byte[]> file : video.files.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("definition", file.getKey());
            item.addProperty("size", file.getValue().length);
            JsonArray cdnList = new JsonArray();
            for (String cdn : CDNS) {
                JsonObject cdnInfo = new JsonObject();
                cdnInfo.addProperty("cdn", cdn);
                cdnInfo.addProperty("url", base + "/" + cdn + "/" + video.id + "/" + file.getKey() + "/video.mp4?sign=" + sign);
                cdnList.add(cdnInfo);
            }
            item.add("cdn_list", cdnList);
            playInfo.add(item);
        }
        data.add("play_info", playInfo);
        JsonArray subtitles = new JsonArray();
        for (int i = 0; i < video.subtitles.size(); i++) {
            JsonObject subtitle = new JsonObject();
            subtitle.addProperty("name", video.subtitles.get(i)[0]);
            subtitle.addProperty("url", base + "/subtitle/" + video.id + "/" + i + "/subtitle.srt");
            subtitle.addProperty("is_default", Boolean.parseBoolean(video.subtitles.get(i)[2]));
            subtitles.add(subtitle);
        }
        data.add("subtitle_list", subtitles);
        if (video.partnerConfig != null) {
            data.add("partner_config", video.partnerConfig);
        }
        body.add("data", data);
        return body;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
