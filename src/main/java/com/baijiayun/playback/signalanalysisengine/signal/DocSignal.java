package com.baijiayun.playback.signalanalysisengine.signal;

import com.google.gson.JsonObject;

/**
 * A document signal: "doc_add" (its "doc" object) or "page_change" ("doc_id", "page", and for the
 * whiteboard, doc "0", "whiteboard_page").
 */
public class DocSignal extends SignalMessage {

    public DocSignal(JsonObject data, int time, String type) {
        super(data, time, type);
    }

    /**
     * A "doc_add" carries its id in doc.id, and a "page_change" carries it in doc_id.
     */
    public String getDocId() {
        if (getData().has("doc")) {
            return getData().getAsJsonObject("doc").get("id").getAsString();
        }
        return getData().get("doc_id").getAsString();
    }

    public int getPage() {
        // Without "page", the page is 0.
        return getData().has("page") ? getData().get("page").getAsInt() : 0;
    }

    public int getWhiteboardPage() {
        // Without "whiteboard_page", this falls back to getPage().
        return getData().has("whiteboard_page") ? getData().get("whiteboard_page").getAsInt() : getPage();
    }
}
