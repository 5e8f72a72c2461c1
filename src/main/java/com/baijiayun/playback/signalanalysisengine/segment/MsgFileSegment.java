package com.baijiayun.playback.signalanalysisengine.segment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * One chat file of the recording (chat_N.json, a JSON array of messages in time order) and the
 * range of seconds it covers.
 */
public class MsgFileSegment {
    /**
     * startOffset and endOffset are seconds. MessageDataSource skips a segment whose range misses
     * the one asked for.
     */
    public File localFile;
    public int startOffset;
    public int endOffset;

    /** The time of the file's first message; 0 for an empty or unreadable file. */
    public int parseStartOffset() {
        // Only the first message is read for the time, though the whole file is parsed.
        try (Reader reader = new FileReader(localFile)) {
            JsonArray messages = JsonParser.parseReader(reader).getAsJsonArray();
            return messages.size() == 0 ? 0 : messages.get(0).getAsJsonObject().get("offset_timestamp").getAsInt();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
