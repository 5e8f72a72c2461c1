/*
 * Web view that shows an animated slide page and talks to it both ways over a JavaScript object
 * named "bridge". Commands such as page and step moves are built as small JSON objects and sent
 * with callJS, which posts a bridge.receive call to the UI thread. The page answers by calling
 * send, which hands the text to the presenter. The presenter then calls back into this view, and
 * the view forwards events to the router listener if one is set. The web view client reads the
 * package-level listener field to report load errors.
 */
package com.baijiayun.playback.ppt.animppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.baijiayun.log.BJFileLog;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.videoplayer.logging.AliLogger;
import com.baijiayun.videoplayer.log.BJLog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class LPAnimPPTView extends LollipopFixedWebView implements LPAnimPPTContract.View, LPAnimPPTRouterListener {

    private static final String TAG = "LPAnimPPTView";
    /**
     * Package-visible so that the web view client can report load errors; null means events are
     * dropped.
     */
    LPAnimPPTRouterCallbackListener listener;
    private LPAnimPPTContract.Presenter presenter;

    public LPAnimPPTView(Context context) {
        this(context, null);
    }

    public LPAnimPPTView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPAnimPPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The presenter is created before init, so it exists as soon as the bridge can deliver a
        // message.
        presenter = new AnimPPTPresenter(this);
        init();
    }

    private String generateErrorHTML(int errorCode, String description) {
        return "<html><body><h1>ERROR CODE : " + errorCode + ",   " + description + "\n please try again or switch to static PPT.</h1></body></html>";
    }

    /**
     * Logs the message, then posts the load to the UI thread. The string is parsed back into a
     * JSONObject, so the page receives it as an object literal, e.g.
     * javascript:bridge.receive({"name":"next_page"}). Text that is not valid JSON is printed and
     * never sent.
     */
    @Override
    public void callJS(String js) {
        BJLog.d(TAG, "h5 <-" + js);
        BJFileLog.d(LPAnimPPTView.class, "callJS h5 <-" + js);
        post(() -> {
            try {
                loadUrl("javascript:bridge.receive(" + new JSONObject(js) + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * The web view is destroyed first, and then the presenter and listener are released. After
     * this, send and setPBRoom must not be called, since both use the presenter.
     */
    @Override
    public void destroy() {
        super.destroy();
        presenter.destroy();
        presenter = null;
        listener = null;
    }

    /**
     * Sends {"name":"fit_change","value":fit}; the meaning of each fit value is left to the page.
     */
    public void fitChange(int fit) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", "fit_change");
            object.put("value", fit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(object.toString());
    }

    /**
     * gotoPage(3, 1), for example, sends {"name":"goto_page","page":3,"step":1}.
     */
    @Override
    public void gotoPage(int page, int step) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", "goto_page");
            object.put("page", page);
            object.put("step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(object.toString());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        getSettings().setJavaScriptEnabled(true);
        // The page calls bridge.send(...) to reach send below, and callJS calls
        // bridge.receive(...) on the page side under the same name.
        addJavascriptInterface(this, "bridge");

        setVerticalScrollBarEnabled(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 设置缓冲大小，我设的是8M
        getSettings().setTextZoom(100);
        String appCacheDir = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCacheDir);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes the web view load from the network rather than from its cache, even
        // though the app cache is turned on above.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(2); // MIXED_CONTENT_COMPATIBILITY_MODE
        }

        setWebChromeClient(new AnimPPTChromeClient(this));
        // Remote debugging of page contents is turned on only for debuggable builds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        setWebViewClient(new AnimPPTWebViewClient(this));
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Script calls are skipped here because callJS has already logged each bridge message.
        if (!url.startsWith("javascript")) {
            BJFileLog.d(LPAnimPPTView.class, "anim ppt loadUrl=" + url);
        }
    }

    @Override
    public void nextPage() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", "next_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(object.toString());

    }

    @Override
    public void nextStep() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", "next_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(object.toString());

    }

    @Override
    public void onLoadFinish() {
        // The three log lines are written only when a listener is set.
        if (listener != null) {
            listener.onLoadFinish();
            BJFileLog.d(LPAnimPPTView.class, "onLoadFinish");
            BJLog.d(TAG, "onLoadFinish");
            AliLogger.getInstance().info("animPPT rs send success");
        }
    }

    @Override
    public void onMaxPageChanged(int maxPage, boolean isMaxStep, boolean firstPage) {
        if (listener != null) {
            listener.onAnimMaxPageChanged(maxPage, isMaxStep, firstPage);
        }
    }

    @Override
    public void onPageChangeFinish(LPAnimChangeModel model) {
        // Posted so that the listener runs on the UI thread; this is reached from send, which the
        // page calls off that thread.
        post(() -> {
            if (listener != null) {
                listener.onAnimPageChangeFinish(model);
            }
            BJLog.d(TAG, "onPageChangeFinish page=" + model.page + ", step=" + model.step);
            BJFileLog.d(LPAnimPPTView.class, "onPageChangeFinish page=" + model.page + ", step=" + model.step);

        });
    }

    @Override
    public void onPageChangeStart(boolean stepToStep) {
        post(() -> {
            if (listener != null) {
                listener.onAnimPageChangeStart(stepToStep);
            }
            BJLog.d(TAG, "onPageChangeStart isStepChange=" + stepToStep);
            BJFileLog.d(LPAnimPPTView.class, "onPageChangeStart isStepChange=" + stepToStep);
        });
    }

    @Override
    public void onPageSize(int width, int height) {
        if (listener != null) {
            listener.onAnimPageSize(width, height);
        }
    }

    @Override
    public void prevPage() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", "prev_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(object.toString());
    }

    @Override
    public void prevStep() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", "prev_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(object.toString());
    }

    /**
     * The page calls this through the bridge, and the call arrives on a thread other than the UI
     * thread. Null or empty messages are logged but not passed on.
     */
    @JavascriptInterface
    public void send(String msg) {
        BJLog.d(TAG, "h5 ->" + msg);
        BJFileLog.d(LPAnimPPTView.class, "sendJS h5 ->" + msg);
        if (!TextUtils.isEmpty(msg)) {
            presenter.onJSCallBack(msg);
        }
    }

    public void setPBRoom(PBRoom pbRoom) {
        presenter.setPBRoom(pbRoom);
    }

    /**
     * Null is accepted; every forward to the listener checks it first.
     */
    public void setRouterListener(LPAnimPPTRouterCallbackListener listener) {
        this.listener = listener;
    }

    /*
    视图宽高改变，需要刷新时调用
     */
    @Override
    public void sizeChange() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", "size_change");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callJS(object.toString());
    }


}
