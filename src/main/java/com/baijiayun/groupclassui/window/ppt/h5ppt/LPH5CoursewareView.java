/*
 * WebView configured for H5 courseware, with a two-way JavaScript bridge. The page calls send on
 * the object exposed as "bridge", which passes the message to the H5PPTEventCallback; callJS posts
 * messages back into the page by invoking bridge.receive. The CoursewareWebViewClient installed in
 * init reports load events to the same callback.
 */
package com.baijiayun.groupclassui.window.ppt.h5ppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import androidx.annotation.RequiresApi;

import com.baijiayun.livecore.utils.LPLogger;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class LPH5CoursewareView extends WebView {

    public LPH5CoursewareView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // The view itself is exposed to page scripts under the name "bridge"; only methods marked
        // @JavascriptInterface, here send, can be called from the page.
        addJavascriptInterface(this, "bridge");
        this.setVerticalScrollBarEnabled(false);
        getSettings().setDomStorageEnabled(true);
        // A text zoom of 100 keeps the courseware layout independent of the system font-size
        // setting.
        getSettings().setTextZoom(100);
        String cacheDir = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(cacheDir);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network even though an app cache path is set
        // above.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allowing mixed content lets http resources load inside an https courseware page.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setWebChromeClient(new CoursewareChromeClient(this));
        // Remote debugging of page contents is enabled only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        setWebViewClient(new CoursewareWebViewClient(this));
    }

    public void callJS(String message) {
        LPLogger.d("h5 <-" + message);
        // post runs the work on the UI thread, where loadUrl is called. Each message must be a
        // JSON object: a "name" field is added, replacing any existing one, and the object is
        // inlined as the argument of bridge.receive. Invalid JSON only prints a stack trace.
        post(() -> {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message);
                jsonObject.put("name", "bjy_h5_doc");
                loadUrl("javascript:bridge.receive(" + jsonObject + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void send(String message) {
        // Called from page JavaScript. Messages are logged when non-null and passed on to the
        // callback even when null.
        if (message != null) {
            LPLogger.d("h5 ->" + message);
        }
        if (callback != null) {
            callback.send(message);
        }
    }

    /**
     * Package-visible so CoursewareWebViewClient can report load events; it is null until
     * setCallback is called.
     */
    H5PPTEventCallback callback;

    public void setCallback(H5PPTEventCallback callback) {
        this.callback = callback;
    }

    /**
     * These constructors are private and skip init, so only the single-argument constructor, which
     * runs init, can create this view from outside.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private LPH5CoursewareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    private LPH5CoursewareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private LPH5CoursewareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
