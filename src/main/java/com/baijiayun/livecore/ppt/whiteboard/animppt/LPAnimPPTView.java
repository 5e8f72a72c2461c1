package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.google.gson.JsonObject;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The animated PPT page of a live room, in a web view. Page commands go to the page's JS bridge
 * (bridge.receive); what the page sends through "bridge" goes to the presenter, and from it to
 * the whiteboard over the page.
 */
public class LPAnimPPTView extends WebView {
    WhiteboardView routerListener;
    private LPAnimPPTReceivePresenter presenter;

    /** The page learns its room from the URL it is loaded with, which names the room's class. */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public LPAnimPPTView(Context context, LiveRoom liveRoom) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The page reaches send() below by calling bridge.send(message).
        addJavascriptInterface(this, "bridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page is reported; a failed picture or script inside it is
                // not.
                if (request.isForMainFrame() && routerListener != null) {
                    routerListener.onAnimPPTLoadError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }
        });
    }

    public void setRouterListener(WhiteboardView whiteboardView) {
        routerListener = whiteboardView;
    }

    public void setPPTPresenter(LPAnimPPTReceivePresenter presenter) {
        this.presenter = presenter;
    }

    /** What the page sends, on its JS thread. */
    @JavascriptInterface
    public void send(String message) {
        // The message is moved to the view's UI thread, in the order it came, before it can touch
        // the board.
        post(() -> {
            if (presenter != null) {
                presenter.onReceive(message);
            }
        });
    }

    private void callJS(String name, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("name", name);
        message.add("data", data);
        // The message goes in as a JSON literal, for example
        // javascript:bridge.receive({"name":"next_page","data":{}}).
        post(() -> loadUrl("javascript:bridge.receive(" + message + ")"));
    }

    /** Shows a page of a document: its page within the document. */
    public void gotoPage(String docId, int page) {
        JsonObject data = new JsonObject();
        data.addProperty("docId", docId);
        data.addProperty("page", page);
        callJS("goto_page", data);
    }

    public void nextPage() {
        callJS("next_page", new JsonObject());
    }

    public void prevPage() {
        callJS("prev_page", new JsonObject());
    }

    /** The view's size changed: the page lays itself out again. */
    public void sizeChange() {
        callJS("size_change", new JsonObject());
    }

    /** Whether the user may turn the page's pages. */
    public void setPPTCanState(boolean canPage) {
        JsonObject data = new JsonObject();
        data.addProperty("can_page", canPage);
        callJS("page_auth", data);
    }

    @Override
    public void destroy() {
        // Posts still queued then find no presenter and do nothing.
        routerListener = null;
        presenter = null;
        super.destroy();
    }
}
