package com.baijiayun.playback.signalanalysisengine;

import com.baijiayun.playback.signalanalysisengine.datasource.MessageDataSource;
import com.baijiayun.playback.signalanalysisengine.datasource.SignalDataSource;
import com.baijiayun.playback.signalanalysisengine.segment.MsgFileSegment;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;

import java.io.File;
import java.util.List;

/**
 * The signal analysis engine: loads a recording's signal files into a MockSignalServer and drives
 * it by the player's position; what the server replays reaches signalListener.
 */
public class SAEngine {
    /**
     * Set to null by destroy, so forwarded signals after that have nowhere to go.
     */
    OnSignalListener signalListener;
    private MockSignalServer server;

    public interface OnSignalListener {
        void onSignalRecv(SAEngine engine, List<? extends SignalMessage> signals);

        void onSignalRecv(SAEngine engine, List<? extends SignalMessage> signals, String type);
    }

    public void setOnSignalListener(OnSignalListener listener) {
        signalListener = listener;
    }

    /**
     * Call this once before the other methods. Until then, every call on the engine does nothing
     * because server is null.
     */
    public void loadSignalFiles(File all, MsgFileSegment[] segments) {
        // The server's thread starts at once and first opens the source, which waits for this
        // lock: the documents it sends next would be lost before the listener is set.
        SignalDataSource source = new SignalDataSource(all);
        synchronized (source) {
            server = new MockSignalServer(source, new MessageDataSource(segments));
            server.setOnSignalListener(new ListenerForwarder(this));
        }
    }

    /**
     * The position is passed through unchanged. The server and the data sources decide how it maps
     * to the files' timeline.
     */
    public void updatePosition(int position) {
        if (server != null) server.updatePosition(position);
    }

    public void start() {
    }

    public void pause() {
        if (server != null) server.pause();
    }

    public void seekTo(int position) {
        if (server != null) server.seekTo(position);
    }

    /**
     * Passes the flag to the server's message source, where true keeps only teacher and assistant
     * chat.
     */
    public void setMessageModeTAOnly(boolean taOnly) {
        if (server != null) server.setMessageClearOnly(taOnly);
    }

    public void requestDocShapes(String docId, int page) {
        if (server != null) server.requestDocShapes(docId, page);
    }

    public void requestUserList() {
        if (server != null) server.requestUserList();
    }

    public void requestAnnouncement() {
        if (server != null) server.requestAnnouncement();
    }

    /**
     * The server is released before the listener is cleared.
     */
    public void destroy() {
        if (server != null) server.release();
        signalListener = null;
    }
}
