package com.baijiayun.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the live room server, on 127.0.0.1. Its HTTP side answers the enter-room request
 * with the room's data and a token, and for a WebRTC room the RTC engine's settings, and serves the
 * documents' page images; its WebSocket side takes each client's room connection, keeps the room's
 * users and state (with each document's page and each page's shapes), tells the others of each
 * arrival and departure, and passes every room signal on to the whole room. It also keeps the
 * room's groups and the users kicked out (who may not come back until freed), and gives the users
 * a page of ten at a time. A private chat message goes only to the user it is for and its sender, and
 * a chat message from a user the room has forbidden to chat (alone, or a student while all are) to no one. Signals are JSON
 * objects named by "message_type".
 */
public class RoomServer extends WebSocketServer {

    /** Signals whose latest value is room state, sent to each client as it logs in. */
    private static final Set<String> STATE = Set.of("class_start", "class_end", "notice_change", "forbid_all_chat",
            "forbid_all_audio", "forbid_raise_hand", "quick_mute", "cloud_record_change", "layout_switch",
            "player_view_update", "doc_view_update", "auth_paint_color", "ppt_video_switch", "teacher_video_background",
            "admin_auth", "question_forbid", "web_page_info", "student_ppt_auth");

    public static class Room {
        final long id;
        final String title;
        final JsonObject teacher;
        final Map<WebSocket, JsonObject> users = new ConcurrentHashMap<>();
        final Map<String, JsonObject> state = new LinkedHashMap<>();
        final Map<String, JsonElement> broadcastCache = new HashMap<>();
        final Map<String, JsonObject> forbidden = new LinkedHashMap<>();
        /** The page each document is on. */
        final Map<String, Integer> pages = new ConcurrentHashMap<>();
        final JsonArray questions = new JsonArray();
        /** What each user publishes, by user id, told to each client that logs in. */
        final Map<String, JsonObject> media = new ConcurrentHashMap<>();
        /** Users kicked out, by number: they may not log in again until freed. */
        final Map<String, JsonObject> blocked = new LinkedHashMap<>();
        /** The room's groups (id, name, colour) by id. */
        final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        /** 1 asks the teacher's client to start the cloud recording once it has entered. */
        public int autoStartCloudRecord;
        /** The signalling server of the RTC stand-in; a room with one uses WebRTC, on the engine named. */
        public String webrtcUrl;
        public String webrtcType = "BJY_ENGINE_TYPE_BJY";
        /** The group-class template (SmallClassTemplateType's name), none when null. */
        public String template;
        /** Whether the students evaluate the class (its page at /evaluation) when it ends. */
        public boolean showEvaluation;
        /** Documents and H5 coursewares by id, under "doc" and "h5_doc". */
        final Map<String, Map<String, JsonElement>> documents = Map.of("doc", new LinkedHashMap<>(), "h5_doc", new LinkedHashMap<>());
        /** Each page's shapes by id, and the points appended to its strokes, under "docId:page". */
        final Map<String, Map<String, JsonElement>> shapes = new HashMap<>();
        final Map<String, JsonArray> shapeAppends = new HashMap<>();

        Room(long id, String title, JsonObject teacher) {
            this.id = id;
            this.title = title;
            this.teacher = teacher;
        }
    }

    /** User types by the number the client sends. */
    private static final String[] TYPES = {"Student", "Teacher", "Assistant"};
    private final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final CountDownLatch started = new CountDownLatch(1);
    /** How many enter-room requests are still to be refused, to try the client's retries. */
    public volatile int failEnters;
    /** The next page image asked for whose host and address contain this is refused, as by a host that is down. */
    public volatile String failImage;
    /** Each page image asked for: host, path and query. */
    public final List<String> imageRequests = new CopyOnWriteArrayList<>();
    /** The chat pictures uploaded, by name. */
    private final Map<String, byte[]> chatImages = new ConcurrentHashMap<>();
    /** The documents' files uploaded, by document id. */
    private final Map<String, byte[]> docFiles = new ConcurrentHashMap<>();
    /** The type of each signal the clients have sent, in order. */
    public final List<String> signals = new CopyOnWriteArrayList<>();
    /** The evaluations sent from the evaluation page, each its form's fields. */
    public final List<String> evaluations = new CopyOnWriteArrayList<>();

    public RoomServer() throws IOException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/room/enter", this::enter);
        http.createContext("/doc/", this::pageImage);
        http.createContext("/whiteboard", this::pageImage);
        http.createContext("/background", this::pageImage);
        http.createContext("/emoji/", this::pageImage);
        http.createContext("/chat/image/", this::chatImage);
        http.createContext("/doc/upload", this::docUpload);
        http.createContext("/docfile/", this::docFile);
        http.createContext("/evaluation", this::evaluation);
        http.start();
        start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The host for LiveSDK.customEnvironmentSuffix, with customAPIPrefix left empty. */
    public String host() {
        return "localhost:" + http.getAddress().getPort();
    }

    public Room addRoom(long roomId, String title, String teacherNumber, String teacherName) {
        Room room = new Room(roomId, title, user(teacherNumber, teacherName, "Teacher", "", "0"));
        rooms.put(roomId, room);
        return room;
    }

    /**
     * Adds a document of pages of 640 by 480 pixels, each a plain picture of its own colour at
     * url/page; a pptUrl gives it an animated version too.
     */
    public void addDocument(long roomId, String id, String name, int pageCount, String pptUrl) {
        JsonObject doc = new JsonObject();
        doc.addProperty("id", id);
        doc.addProperty("name", name);
        doc.addProperty("ext", ".pptx");
        doc.addProperty("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/doc/" + id);
        doc.addProperty("pptUrl", pptUrl);
        doc.addProperty("width", 640);
        doc.addProperty("height", 480);
        doc.addProperty("pageCount", pageCount);
        Room room = rooms.get(roomId);
        synchronized (room) {
            room.documents.get("doc").put(id, doc);
        }
    }

    /**
     * A page image, /doc/{id}/{page}, the whiteboard's background or the room's, as a PNG; an image-resize
     * query (w_ and h_) fits it into that box.
     */
    private void pageImage(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        imageRequests.add(request);
        String[] path = exchange.getRequestURI().getPath().split("/");
        String fail = failImage;
        if (fail != null && request.contains(fail)) {
            failImage = null;
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        int page = path.length > 3 ? Integer.parseInt(path[3]) : 0;
        float scale = 1;
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.contains("w_") && query.contains("h_")) {
            scale = Math.min(1, Math.min(Integer.parseInt(query.replaceAll(".*w_(\\d+).*", "$1")) / 640f,
                    Integer.parseInt(query.replaceAll(".*h_(\\d+).*", "$1")) / 480f));
        }
        BufferedImage image = new BufferedImage(Math.round(640 * scale), Math.round(480 * scale), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(path[1].equals("whiteboard") ? Color.WHITE : path[1].equals("background") ? Color.DARK_GRAY : Color.getHSBColor(page * 0.25f, 0.4f, 0.95f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /**
     * A chat picture: POST /chat/image/upload keeps the bytes and answers with their address,
     * GET /chat/image/{name} gives them back (any image-resize query is ignored).
     */
    private void chatImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/chat/image/".length());
        byte[] body;
        if (exchange.getRequestMethod().equals("POST") && name.equals("upload")) {
            name = UUID.randomUUID() + ".png";
            chatImages.put(name, exchange.getRequestBody().readAllBytes());
            body = ("{\"code\": 0, \"data\": {\"url\": \"http://127.0.0.1:" + http.getAddress().getPort() + "/chat/image/" + name + "\"}}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if ((body = chatImages.get(name)) != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A courseware upload: POST /doc/upload?room_id=&name=&anim=0|1 with the file as body. The answer
     * is a line of JSON at a time: {"progress": n} while converting (none for a picture), then
     * {"code": 0, "data": {"fid": id}} once the document is in the room (doc_add told to the room),
     * or {"code": 1, "msg": ..} for a type not taken. A picture is one page of itself (its bytes at
     * /docfile/{id}/0); a PDF, Word or PowerPoint file gets one plain placeholder page, no package
     * here converting it.
     */
    private void docUpload(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        byte[] file = exchange.getRequestBody().readAllBytes();
        String name = query.get("name");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        boolean picture = Set.of(".png", ".jpg", ".jpeg", ".bmp", ".webp").contains(ext);
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!picture && !Set.of(".pdf", ".doc", ".docx", ".ppt", ".pptx").contains(ext)) {
                out.write("{\"code\": 1, \"msg\": \"unsupported file\"}\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String id = "u" + UUID.randomUUID().toString().substring(0, 8);
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            JsonObject doc = new JsonObject();
            doc.addProperty("id", id);
            doc.addProperty("name", name);
            doc.addProperty("ext", ext);
            doc.addProperty("width", 640);
            doc.addProperty("height", 480);
            doc.addProperty("pageCount", 1);
            if (picture) {
                docFiles.put(id, file);
                doc.addProperty("url", base + "/docfile/" + id);
                BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(file));
                if (image != null) {
                    doc.addProperty("width", image.getWidth());
                    doc.addProperty("height", image.getHeight());
                }
            } else {
                doc.addProperty("url", base + "/doc/" + id);
                for (int progress = 50; progress <= 100; progress += 50) {
                    // Converting takes a while.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    out.write(("{\"progress\": " + progress + "}\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
            Room room = rooms.get(Long.parseLong(query.get("room_id")));
            synchronized (room) {
                room.documents.get("doc").put(id, doc);
            }
            out.write(("{\"code\": 0, \"data\": {\"fid\": \"" + id + "\"}}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            JsonObject added = signal("doc_add");
            added.add("doc", doc);
            sendToRoom(room, added);
        }
    }

    /** An uploaded picture's page: GET /docfile/{id}/0. */
    private void docFile(HttpExchange exchange) throws IOException {
        byte[] file = docFiles.get(exchange.getRequestURI().getPath().split("/")[2]);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    /**
     * The evaluation page: GET gives a plain form (a mark of 1 to 5 and a comment) that posts back
     * here; POST keeps the fields sent and answers with a page that closes the evaluation through
     * the client's "bridge".
     */
    private void evaluation(HttpExchange exchange) throws IOException {
        String page;
        if (exchange.getRequestMethod().equals("POST")) {
            evaluations.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            page = "<html><body><p>Thank you</p><script>window.bridge && bridge.dismissDlg();</script></body></html>";
        } else {
            StringBuilder marks = new StringBuilder();
            for (int mark = 1; mark <= 5; mark++) {
                marks.append("<label><input type=\"radio\" name=\"mark\" value=\"").append(mark).append("\">").append(mark).append("</label>");
            }
            page = "<html><body><form method=\"post\" action=\"/evaluation?" + exchange.getRequestURI().getRawQuery() + "\">"
                    + "<p>Evaluate the class</p>" + marks + "<p><textarea name=\"comment\"></textarea></p>"
                    + "<button type=\"submit\">Send</button></form></body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A group of the room, by its id, with its name and colour ("#RRGGBB"). */
    public void addGroup(long roomId, int id, String name, String color) {
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        group.addProperty("color", color);
        rooms.get(roomId).groups.put(id, group);
    }

    /** A code lets a user in to the room as the user type given (Student, Teacher or Assistant). */
    public void addCode(String code, long roomId, String userType) {
        codes.put(code, new String[]{String.valueOf(roomId), userType});
    }

    private static JsonObject user(String number, String name, String type, String avatar, String group) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", number);
        user.addProperty("number", number);
        user.addProperty("name", name);
        user.addProperty("type", type);
        user.addProperty("avatar", avatar);
        user.addProperty("groupId", Integer.parseInt(group));
        return user;
    }

    private void enter(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        JsonObject reply = new JsonObject();
        String roomId = form.get("room_id");
        String type = form.containsKey("user_type") ? TYPES[Integer.parseInt(form.get("user_type"))] : null;
        String number = form.get("user_number");
        if (form.containsKey("code")) {
            String[] code = codes.get(form.get("code"));
            roomId = code == null ? null : code[0];
            type = code == null ? null : code[1];
            number = "code-" + form.get("code");
        }
        Room room = roomId == null ? null : rooms.get(Long.parseLong(roomId));
        if (failEnters > 0) {
            failEnters--;
            reply.addProperty("code", 500);
            reply.addProperty("msg", "server busy");
        } else if (room == null) {
            reply.addProperty("code", 404);
            reply.addProperty("msg", "no such room or code");
        } else {
            String token = UUID.randomUUID().toString();
            JsonObject user = user(number, form.get("user_name"), type, form.getOrDefault("user_avatar", ""), form.getOrDefault("group", "0"));
            tokens.put(token, user);
            JsonObject data = new JsonObject();
            data.addProperty("room_id", room.id);
            data.addProperty("title", room.title);
            data.addProperty("token", token);
            data.addProperty("room_server", "ws://localhost:" + getPort() + "/" + room.id);
            data.add("user", user);
            data.add("teacher", room.teacher);
            data.addProperty("auto_start_cloud_record", room.autoStartCloudRecord);
            data.addProperty("whiteboard_background_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/whiteboard");
            data.addProperty("background_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/background");
            data.addProperty("small_class_template", room.template);
            data.addProperty("show_evaluation", room.showEvaluation);
            data.addProperty("evaluation_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/evaluation?room_id=" + room.id
                    + "&user_number=" + URLEncoder.encode(String.valueOf(number), StandardCharsets.UTF_8));
            data.add("partner_config", JsonParser.parseString("{\"packetLossRate\": {\"packetLossRateLevel\": [2, 5, 10]}, \"enableChatTranslation\": true}"));
            JsonArray expressions = new JsonArray();
            for (String[] expression : new String[][]{{"smile", "[微笑]"}, {"like", "[赞]"}}) {
                JsonObject model = new JsonObject();
                model.addProperty("key", expression[0]);
                model.addProperty("boxName", expression[1]);
                model.addProperty("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/emoji/" + expression[0]);
                expressions.add(model);
            }
            data.add("expressions", expressions);
            data.addProperty("ppt_host", "127.0.0.1");
            JsonArray backupHosts = new JsonArray();
            backupHosts.add("localhost");
            data.add("ppt_backup_hosts", backupHosts);
            if (room.webrtcUrl != null) {
                JsonObject webrtc = new JsonObject();
                webrtc.addProperty("url", room.webrtcUrl);
                webrtc.addProperty("token", token);
                webrtc.addProperty("user_number", number);
                data.addProperty("use_webrtc", true);
                data.addProperty("webrtc_type", room.webrtcType);
                data.addProperty("webrtc_token", token);
                data.add("webrtc_info", webrtc);
            }
            reply.addProperty("code", 0);
            reply.add("data", data);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Room roomOf(WebSocket conn) {
        return rooms.get(Long.parseLong(conn.getResourceDescriptor().substring(1)));
    }

    private void sendToRoom(Room room, JsonObject signal) {
        for (WebSocket conn : room.users.keySet()) {
            // A connection closed here (a user kicked out) is still listed until its close ends.
            if (conn.isOpen()) conn.send(signal.toString());
        }
    }

    private static JsonObject signal(String type) {
        JsonObject signal = new JsonObject();
        signal.addProperty("message_type", type);
        return signal;
    }

    private void sendUserCount(Room room) {
        JsonObject count = signal("user_count_change");
        count.addProperty("count", room.users.size());
        sendToRoom(room, count);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Room room = roomOf(conn);
        JsonObject user = room.users.remove(conn);
        if (user != null) {
            room.media.remove(user.get("userId").getAsString());
            JsonObject out = signal("user_out");
            out.add("user", user);
            sendToRoom(room, out);
            sendUserCount(room);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Room room = roomOf(conn);
        JsonObject signal = JsonParser.parseString(message).getAsJsonObject();
        String type = signal.get("message_type").getAsString();
        signals.add(type);
        synchronized (room) {
            switch (type) {
                case "login_req":
                    login(room, conn, signal);
                    return;
                case "kick_out":
                    for (Map.Entry<WebSocket, JsonObject> entry : room.users.entrySet()) {
                        if (entry.getValue().get("number").getAsString().equals(signal.get("user_number").getAsString())) {
                            room.blocked.put(entry.getValue().get("number").getAsString(), entry.getValue());
                            entry.getKey().send(signal.toString());
                            entry.getKey().close();
                        }
                    }
                    sendToRoom(room, blockedList(room));
                    return;
                case "blocked_user_free":
                    // No number frees them all.
                    if (signal.has("user_number")) room.blocked.remove(signal.get("user_number").getAsString());
                    else room.blocked.clear();
                    sendToRoom(room, blockedList(room));
                    return;
                case "blocked_user_req":
                    conn.send(blockedList(room).toString());
                    return;
                case "user_more_req":
                    // A page of ten users ordered by number, those after the number given.
                    String after = signal.has("after") ? signal.get("after").getAsString() : "";
                    List<JsonObject> more = room.users.values().stream().filter(user -> user.get("number").getAsString().compareTo(after) > 0)
                            .sorted(Comparator.comparing(user -> user.get("number").getAsString())).collect(Collectors.toList());
                    JsonObject userPage = signal("user_more_res");
                    JsonArray pageUsers = new JsonArray();
                    more.stream().limit(10).forEach(pageUsers::add);
                    userPage.add("user_list", pageUsers);
                    userPage.addProperty("has_more", more.size() > 10);
                    conn.send(userPage.toString());
                    return;
                case "group_info_req":
                    // Group 0 asks for every group.
                    int groupId = signal.get("group_id").getAsInt();
                    JsonObject groups = signal("group_info_res");
                    JsonArray groupList = new JsonArray();
                    room.groups.values().stream().filter(group -> groupId == 0 || group.get("id").getAsInt() == groupId).forEach(groupList::add);
                    groups.add("group_list", groupList);
                    conn.send(groups.toString());
                    return;
                case "notice_req":
                    JsonObject notice = room.state.get("notice_change");
                    JsonObject noticeRes = notice == null ? signal("notice_res") : notice.deepCopy();
                    noticeRes.addProperty("message_type", "notice_res");
                    conn.send(noticeRes.toString());
                    return;
                case "broadcast_cache_req":
                    JsonObject cache = signal("broadcast_cache_res");
                    cache.add("key", signal.get("key"));
                    cache.add("value", room.broadcastCache.get(signal.get("key").getAsString()));
                    conn.send(cache.toString());
                    return;
                case "forbid_list_req":
                    JsonObject list = signal("forbid_list_res");
                    JsonArray users = new JsonArray();
                    room.forbidden.values().forEach(users::add);
                    list.add("user_list", users);
                    conn.send(list.toString());
                    return;
                case "question_pull_req":
                    JsonObject questions = signal("question_pull_res");
                    questions.add("list", room.questions);
                    conn.send(questions.toString());
                    return;
                case "broadcast_send":
                    if (signal.has("cache") && signal.get("cache").getAsBoolean()) {
                        room.broadcastCache.put(signal.get("key").getAsString(), signal.get("value"));
                    }
                    break;
                case "forbid_chat":
                    if (signal.get("duration").getAsLong() > 0) room.forbidden.put(signal.getAsJsonObject("to").get("number").getAsString(), signal.getAsJsonObject("to"));
                    else room.forbidden.remove(signal.getAsJsonObject("to").get("number").getAsString());
                    break;
                case "message_translate_req":
                    // Stands in for the translation service: the text comes back marked with the language asked for.
                    JsonObject translation = signal("message_translate_res");
                    translation.add("messageId", signal.get("messageId"));
                    translation.addProperty("result", "[" + signal.get("to").getAsString() + "] " + signal.get("text").getAsString());
                    translation.addProperty("code", 0);
                    conn.send(translation.toString());
                    return;
                case "question_send":
                    room.questions.add(signal);
                    break;
                case "message_send":
                    // A user the room has forbidden to chat (alone, or a student while all are) is not passed on.
                    JsonObject sender = room.users.get(conn);
                    JsonObject forbidAll = room.state.get("forbid_all_chat");
                    if (room.forbidden.containsKey(sender.get("number").getAsString()) || forbidAll != null && forbidAll.get("forbid").getAsBoolean()
                            && sender.get("type").getAsString().equals("Student")) return;
                    // A private message goes to the user it is for and back to its sender only.
                    if (!signal.has("to") || signal.get("to").isJsonNull()) break;
                    room.users.forEach((user, json) -> {
                        if (user == conn || json.get("number").equals(signal.getAsJsonObject("to").get("number"))) user.send(signal.toString());
                    });
                    return;
                case "doc_add":
                case "h5_doc_add":
                    room.documents.get(type.replace("_add", "")).put(signal.getAsJsonObject("doc").get("id").getAsString(), signal.get("doc"));
                    break;
                case "doc_del":
                case "h5_doc_del":
                    room.documents.get(type.replace("_del", "")).remove(signal.get("id").getAsString());
                    break;
                case "doc_all_req":
                case "h5_doc_all_req":
                    JsonObject docs = signal(type.replace("_req", "_res"));
                    JsonArray docList = new JsonArray();
                    room.documents.get(type.replace("_all_req", "")).values().forEach(docList::add);
                    docs.add("doc_list", docList);
                    docs.add("pages", new Gson().toJsonTree(room.pages));
                    conn.send(docs.toString());
                    return;
                case "page_change":
                    room.pages.put(signal.get("docId").getAsString(), signal.get("page").getAsInt());
                    break;
                case "shape_all_req":
                    String page = signal.get("docId").getAsString() + ":" + signal.get("page").getAsInt();
                    JsonObject all = signal("shape_all_res");
                    all.add("docId", signal.get("docId"));
                    all.add("page", signal.get("page"));
                    JsonArray shapeList = new JsonArray();
                    room.shapes.getOrDefault(page, Map.of()).values().forEach(shapeList::add);
                    all.add("shapeList", shapeList);
                    all.add("shapeAppendList", room.shapeAppends.getOrDefault(page, new JsonArray()));
                    conn.send(all.toString());
                    return;
                case "shape_add":
                case "shape_append":
                case "shape_update":
                case "shape_del":
                case "shape_del_all":
                    keepShapes(room, type, signal);
                    break;
                case "media_publish":
                case "media_unpublish":
                    String userId = signal.getAsJsonObject("user").get("userId").getAsString();
                    if (type.equals("media_publish")) room.media.put(userId, signal);
                    else room.media.remove(userId);
                    break;
                default:
                    if (STATE.contains(type)) room.state.put(type.equals("class_end") ? "class_start" : type, signal);
            }
            sendToRoom(room, signal);
        }
    }

    private static JsonObject blockedList(Room room) {
        JsonObject list = signal("blocked_user_res");
        JsonArray users = new JsonArray();
        room.blocked.values().forEach(users::add);
        list.add("user_list", users);
        return list;
    }

    private static void keepShapes(Room room, String type, JsonObject signal) {
        String page = signal.get("docId").getAsString() + ":" + signal.get("page").getAsInt();
        Map<String, JsonElement> shapes = room.shapes.computeIfAbsent(page, key -> new LinkedHashMap<>());
        switch (type) {
            case "shape_add":
                shapes.put(signal.getAsJsonObject("shape").get("id").getAsString(), signal.get("shape"));
                break;
            case "shape_append":
                room.shapeAppends.computeIfAbsent(page, key -> new JsonArray()).add(signal.get("shape"));
                break;
            case "shape_update":
                for (JsonElement shape : signal.getAsJsonArray("shapeList")) {
                    shapes.put(shape.getAsJsonObject().get("id").getAsString(), shape);
                }
                break;
            case "shape_del":
                for (String id : signal.get("shapeId").getAsString().split(",")) {
                    shapes.remove(id);
                }
                break;
            default:
                shapes.clear();
                room.shapeAppends.remove(page);
        }
    }

    private void login(Room room, WebSocket conn, JsonObject signal) {
        JsonObject user = tokens.get(signal.get("token").getAsString());
        JsonObject res = signal("login_res");
        if (user == null || room.blocked.containsKey(user.get("number").getAsString())) {
            res.addProperty("code", user == null ? 401 : 403);
            conn.send(res.toString());
            conn.close();
            return;
        }
        for (Map.Entry<WebSocket, JsonObject> entry : room.users.entrySet()) {
            if (entry.getValue().get("number").equals(user.get("number"))) {
                entry.getKey().send(signal("login_conflict").toString());
                room.users.remove(entry.getKey());
                entry.getKey().close();
            }
        }
        JsonArray userList = new JsonArray();
        room.users.values().forEach(userList::add);
        JsonArray state = new JsonArray();
        room.state.values().forEach(state::add);
        res.addProperty("code", 0);
        res.add("user_list", userList);
        res.add("state", state);
        JsonObject in = signal("user_in");
        in.add("user", user);
        sendToRoom(room, in);
        room.users.put(conn, user);
        conn.send(res.toString());
        room.media.values().forEach(media -> conn.send(media.toString()));
        sendUserCount(room);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    public void shutdown() throws InterruptedException {
        http.stop(0);
        stop();
    }
}
