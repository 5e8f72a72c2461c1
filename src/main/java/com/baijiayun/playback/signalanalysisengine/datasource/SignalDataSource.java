package com.baijiayun.playback.signalanalysisengine.datasource;

import com.baijiayun.playback.signalanalysisengine.signal.DocSignal;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recording's "all" file: {"millisecond": bool, "signals": [...]}, each signal a room signal
 * named by "message_type" with its "offset_timestamp" (milliseconds when "millisecond" is true,
 * else seconds). Documents and shapes are looked up on the file's timeline; users and the other
 * signals are asked for in seconds.
 */
public class SignalDataSource {
    private final File file;
    /**
     * Volatile and set last in open, so isOpen turns true only once every list is filled.
     */
    private volatile boolean open;
    private boolean millisecond;
    private final List<DocSignal> docs = new ArrayList<>();
    private final List<DocSignal> pages = new ArrayList<>();
    private final List<SignalMessage> shapes = new ArrayList<>();
    private final List<SignalMessage> users = new ArrayList<>();
    private final List<SignalMessage> notices = new ArrayList<>();
    private final List<SignalMessage> others = new ArrayList<>();

    public SignalDataSource(File file) {
        this.file = file;
    }

    /**
     * Synchronized: loadSignalFiles holds this lock until the listener is in place, and the
     * server's first open waits on it.
     */
    public synchronized void open() throws IOException {
        JsonObject root;
        try (Reader reader = new FileReader(file)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            // Only parse failures are turned into an IOException here.
            throw new IOException("bad signal file " + file, e);
        }
        // Without "millisecond", the file counts in seconds.
        millisecond = root.has("millisecond") && root.get("millisecond").getAsBoolean();
        for (JsonElement element : root.getAsJsonArray("signals")) {
            JsonObject signal = element.getAsJsonObject();
            int time = signal.get("offset_timestamp").getAsInt();
            String type = signal.get("message_type").getAsString();
            // Each signal goes into exactly one list by its message_type, and unknown types fall
            // into others.
            if (type.equals("doc_add")) {
                docs.add(new DocSignal(signal, time, type));
            } else if (type.equals("page_change")) {
                pages.add(new DocSignal(signal, time, type));
            } else if (type.startsWith("shape_")) {
                shapes.add(new SignalMessage(signal, time, type));
            } else if (type.equals("user_in") || type.equals("user_out")) {
                users.add(new SignalMessage(signal, time, type));
            } else if (type.equals("notice_change")) {
                notices.add(new SignalMessage(signal, time, type));
            } else {
                others.add(new SignalMessage(signal, time, type));
            }
        }
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isMillisecondTimeline() {
        return millisecond;
    }

    /** The page shown at this time: the last page change at or before it, or null. */
    public SignalMessage getDocAt(int time) {
        // The loop stops at the first later change, so pages must be in the file's time order.
        DocSignal found = null;
        for (DocSignal page : pages) {
            if (page.getTime() > time) break;
            found = page;
        }
        return found;
    }

    /** The shape signals of one page from start (included) to end (left out). */
    public List<? extends SignalMessage> getShapes(String docId, int page, int start, int end) {
        List<SignalMessage> result = new ArrayList<>();
        for (SignalMessage shape : shapes) {
            if (shape.getTime() < start || shape.getTime() >= end) continue;
            JsonObject data = shape.getData();
            if (docId.equals(data.get("doc_id").getAsString()) && page == data.get("page").getAsInt()) {
                result.add(shape);
            }
        }
        return result;
    }

    public List<? extends SignalMessage> getShapeSlice(String docId, int page, int start, int end) {
        return getShapes(docId, page, start, end);
    }

    public List<? extends SignalMessage> getUsers(int start, int end) {
        // Seconds are converted to the file's timeline. For example, 12 becomes 12000 when the
        // file counts milliseconds.
        return window(users, toTimeline(start), toTimeline(end));
    }

    /**
     * The other signals from start to end; cumulative (filterByStart) gives only the latest of each
     * kind up to end: per type, per user for media, per key for broadcasts.
     */
    public List<? extends SignalMessage> getSignals(int start, int end, boolean filterByStart) {
        if (!filterByStart) {
            return window(others, toTimeline(start), toTimeline(end));
        }
        Map<String, SignalMessage> latest = new LinkedHashMap<>();
        // Only the end is used, so earlier signals before start still count.
        for (SignalMessage signal : window(others, Integer.MIN_VALUE, toTimeline(end))) {
            JsonObject data = signal.getData();
            String key = signal.getType();
            // For example, type "t" with user "7" and key "k" gives the key "t/7/k".
            if (data.has("user")) key += "/" + data.getAsJsonObject("user").get("userId").getAsString();
            if (data.has("key")) key += "/" + data.get("key").getAsString();
            // Removing before putting moves the key to the end, so the result is ordered by each
            // key's latest time.
            latest.remove(key);
            latest.put(key, signal);
        }
        return new ArrayList<>(latest.values());
    }

    public List<? extends SignalMessage> getAllDocs() {
        return docs;
    }

    /** The room's announcement: the last notice of the recording. */
    public List<? extends SignalMessage> getAnnouncements() {
        List<SignalMessage> result = new ArrayList<>(1);
        // The list is empty when the recording has no notice.
        if (!notices.isEmpty()) result.add(notices.get(notices.size() - 1));
        return result;
    }

    /** A "user_in" for each user in the room at this second. */
    public List<? extends SignalMessage> getAllUsers(int end) {
        Map<String, SignalMessage> present = new LinkedHashMap<>();
        for (SignalMessage signal : window(users, Integer.MIN_VALUE, toTimeline(end))) {
            String id = signal.getData().getAsJsonObject("user").get("userId").getAsString();
            // A later user_in replaces the earlier one but keeps its first position in the map. A
            // user_out removes the user.
            if (signal.getType().equals("user_in")) present.put(id, signal);
            else present.remove(id);
        }
        return new ArrayList<>(present.values());
    }

    private int toTimeline(int seconds) {
        // MIN_VALUE is left as is, because multiplying it would overflow. It marks an open start.
        return millisecond && seconds != Integer.MIN_VALUE ? seconds * 1000 : seconds;
    }

    /**
     * Start is included and end is left out.
     */
    private static List<SignalMessage> window(List<SignalMessage> signals, int start, int end) {
        List<SignalMessage> result = new ArrayList<>();
        for (SignalMessage signal : signals) {
            if (signal.getTime() >= start && signal.getTime() < end) result.add(signal);
        }
        return result;
    }
}
