/*
 * Chat segments are cached in a list that runs parallel to segments and is filled by segment()
 * under the object's lock. getMessages skips any segment whose range misses the window, then keeps
 * each message by time and by sender. teacherOnly is volatile, so a change made from another
 * thread is seen by the next query.
 */
package com.baijiayun.playback.signalanalysisengine.datasource;

import com.baijiayun.playback.signalanalysisengine.segment.MsgFileSegment;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The recording's chat messages, from its chat files; each segment is read when a time in its
 * range is first asked for. With "clear message only" set, only the teacher's and assistants'
 * messages are given.
 */
public class MessageDataSource {
    private final MsgFileSegment[] segments;
    private final List<List<SignalMessage>> loaded = new ArrayList<>();
    private volatile boolean teacherOnly;

    public MessageDataSource(MsgFileSegment[] segments) {
        this.segments = segments;
        // One null slot per segment marks it as not yet read, and segment() depends on these
        // indexes matching the segments array.
        for (int i = 0; i < segments.length; i++) loaded.add(null);
    }

    public List<? extends SignalMessage> getMessages(int start, int end) {
        List<SignalMessage> result = new ArrayList<>();
        for (int i = 0; i < segments.length; i++) {
            // The segment range includes its end while the window leaves out its end, so segment
            // 0–60 is read for start 60 but skipped for end 0.
            if (segments[i].endOffset < start || segments[i].startOffset >= end) continue;
            for (SignalMessage message : segment(i)) {
                if (message.getTime() >= start && message.getTime() < end && shown(message)) result.add(message);
            }
        }
        return result;
    }

    public List<? extends SignalMessage> getMessagesUntil(int end) {
        // Integer.MIN_VALUE as the start lets every message timed below end through.
        return getMessages(Integer.MIN_VALUE, end);
    }

    public void setClearMessageOnly(boolean clearMessageOnly) {
        teacherOnly = clearMessageOnly;
    }

    public void close() {
        // After this the list is empty, so segment() gives a fresh empty list for each index
        // instead of reading the file again.
        loaded.clear();
    }

    private boolean shown(SignalMessage message) {
        if (!teacherOnly) return true;
        JsonObject from = message.getData().getAsJsonObject("from");
        // A message with no from object or no type counts as an empty type, so it is hidden while
        // teacher-only is set.
        String type = from == null || !from.has("type") ? "" : from.get("type").getAsString();
        return type.equals("Teacher") || type.equals("Assistant");
    }

    /**
     * Synchronized so two threads don't read and cache the same file at once; the lock is held for
     * the whole file read.
     */
    private synchronized List<SignalMessage> segment(int index) {
        if (index >= loaded.size()) return new ArrayList<>();
        List<SignalMessage> messages = loaded.get(index);
        if (messages == null) {
            messages = new ArrayList<>();
            try (Reader reader = new FileReader(segments[index].localFile)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                    JsonObject message = element.getAsJsonObject();
                    // Each element needs offset_timestamp and message_type, and a missing one
                    // throws and stops reading at that element.
                    messages.add(new SignalMessage(message, message.get("offset_timestamp").getAsInt(), message.get("message_type").getAsString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is cached even after a failure, keeping the messages parsed before it, so a
            // bad file is read only once.
            loaded.set(index, messages);
        }
        return messages;
    }
}
