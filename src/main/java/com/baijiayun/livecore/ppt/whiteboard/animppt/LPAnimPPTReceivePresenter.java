package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads what the animated PPT page sends, a JSON object named by "name" with its "data": a page
 * turned (docId and page, within the document when useRelativePage, else in the room's list) or a
 * page count, and hands it to the view's whiteboard.
 */
public class LPAnimPPTReceivePresenter {
    private static final Gson gson = new Gson();
    private LPAnimPPTView view;

    public void setView(LPAnimPPTView view) {
        this.view = view;
    }

    void onReceive(String message) {
        // Messages before the view and its board are set, or after destroy(), are dropped.
        if (view == null || view.routerListener == null) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            // A message with no data reads as an empty object.
            JsonObject data = json.has("data") ? json.getAsJsonObject("data") : new JsonObject();
            // A message with no name throws and is logged; unknown names are ignored.
            switch (json.get("name").getAsString()) {
                case "page_change_end":
                    view.routerListener.onAnimPageChangeEnd(gson.fromJson(data, LPAnimPPTPageChangeEndModel.class));
                    break;
                case "page_count_change":
                    // A missing docId or count throws and is logged.
                    view.routerListener.onH5PageCountChange(data.get("docId").getAsString(), data.get("count").getAsInt());
                    break;
                default:
            }
        } catch (RuntimeException e) {
            LPLogger.e("LPAnimPPTReceivePresenter", "unreadable message from the page: " + message);
        }
    }
}
