/*
 * Floating browser window in which a teacher types an address, loads it and publishes or retracts
 * it for the room, while other users view what was already published. The constructor binds views,
 * then listeners, then the room subscription, so the later steps can rely on the bound fields.
 * Teacher actions go out through the room's tool box view model as LPWebPageInfoModel requests.
 * The resulting state comes back through its web page observable, which drives the publish button
 * label and whether the search bar and tips are shown. BrowserWebViewClient handles in-page
 * navigation and writes each finished address back into etUrl and currentUrl.
 */
package com.baijiayun.groupclassui.window.toolbox.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.tencent.smtt.sdk.WebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 类描述：浏览器窗口
 */
public class BrowserWindow extends BaseTitledWindow {
    /**
     * Log tag, also used by BrowserWebViewClient.
     */
    final String TAG = BrowserWindow.class.getCanonicalName();

    /**
     * Local publish state, flipped only by the publish button; the close button reads it to decide
     * between forwarding a close request and retracting directly.
     */
    private boolean isPublished;
    private boolean isFirstLoad = true;
    ImageView ivRefresh;
    private LinearLayout flSearch;
    /**
     * webView, etUrl and currentUrl are package-private because BrowserWebViewClient loads into
     * them and writes the finished address back to them.
     */
    WebView webView;
    EditText etUrl;
    private FrameLayout flPublish;
    Button btnPublish;
    private TextView tvTips;
    /**
     * Holds the web page subscription; disposed in onDestroy.
     */
    private CompositeDisposable disposables;
    String currentUrl;

    public BrowserWindow(Context ctx) {
        super(ctx);
        setAllowTouch(true);
        // initUi must run before initListener and subscribe, which use the views it binds.
        initUi(ctx);
        initListener(ctx);
        subscribe(ctx);
    }

    private void initListener(Context ctx) {
        // Only the teacher can act here: when published, the close request is forwarded through
        // CloseBrowserDialog; otherwise OpenBrowserWindow gets false and a status 0 model tells
        // the room no page is open.
        ivClose.setOnClickListener(view -> {
            if (iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
                return;
            }
            if (isPublished) {
                iRouter.getSubjectByKey(EventKey.CloseBrowserDialog).onNext(true);
            } else {
                iRouter.getSubjectByKey(EventKey.OpenBrowserWindow).onNext(false);
                LPWebPageInfoModel model = new LPWebPageInfoModel();
                model.status = 0;
                iRouter.getLiveRoom().getToolBoxVM().requestOpenWebPage(model);
            }
        });

        // Refresh reloads whatever is typed, not currentUrl, so an edited address takes effect.
        ivRefresh.setOnClickListener(view -> {
            // 打开url
            String url = etUrl.getText().toString().trim();
            openUrl(url);
        });

        etUrl.addTextChangedListener(new UrlTextWatcher(this));

        // The keyboard's Go action loads the typed address and hides the keyboard; other actions
        // return false so default handling continues.
        etUrl.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                String url = v.getText().toString().trim();
                openUrl(url);
                Utils.hideSoftInput(etUrl, ctx);
                return true;
            }
            return false;
        });

        // The room's current model is reused when present, so only status and, when publishing,
        // url are changed before the request.
        btnPublish.setOnClickListener(view -> {
            // 如果是已经公布的状态，则收回，否则发布
            LPWebPageInfoModel infoModel = iRouter.getLiveRoom().getToolBoxVM().getWebPageInfo();
            if (infoModel == null) {
                infoModel = new LPWebPageInfoModel();
            }
            // Retracting sends status 0 and leaves the model's url as it was.
            if (isPublished) {
                infoModel.status = 0;
                isPublished = false;
            } else {
                infoModel.status = 1;
                String url = etUrl.getText().toString().trim();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
                infoModel.url = url;
                // isPublished flips when the request is sent, not when the room confirms it; the
                // subscription updates only the label and views.
                isPublished = true;
            }
            iRouter.getLiveRoom().getToolBoxVM().requestOpenWebPage(infoModel);
            LPLogger.d(TAG, "requestOpen : " + infoModel.url);
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUi(Context ctx) {
        ivRefresh = (ImageView) $.id(R.id.window_publish_browser_iv_refresh).view();
        flSearch = (LinearLayout) $.id(R.id.window_publish_browser_layout_search).view();
        webView = (WebView) $.id(R.id.window_publish_browser_web_view).view();
        flPublish = (FrameLayout) $.id(R.id.window_publish_browser_layout_publish).view();
        btnPublish = (Button) $.id(R.id.window_publish_browser_btn_publish).view();
        tvTips = (TextView) $.id(R.id.window_publish_browser_tv_tips).view();
        etUrl = (EditText) $.id(R.id.window_publish_browser_et_url).view();

        super.setBackground(Color.BLACK);

        // JavaScript on, default caching, and on API 21 and later HTTP resources are allowed
        // inside HTTPS pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A user agent lacking "Mobile" has "Safari" rewritten to "Mobile Safari"; a string
        // without "Safari" is set back unchanged.
        String ua = webView.getSettings().getUserAgentString();
        if (!ua.contains("Mobile")) {
            ua = ua.replace("Safari", "Mobile Safari");
            webView.getSettings().setUserAgentString(ua);
        }
        webView.setWebViewClient(new BrowserWebViewClient(this, ctx));

        // The search icon is scaled to 13dp square; setCompoundDrawables draws using the bounds,
        // so they must be set first.
        Drawable leftD = ctx.getResources().getDrawable(R.drawable.ic_browser_search);
        leftD.setBounds(0, 0, DisplayUtils.dip2px(ctx, 13.0f), DisplayUtils.dip2px(ctx, 13.0f));
        etUrl.setCompoundDrawables(leftD, null, null, null);

        showScaleIcon(false);
        rlTitleContainer.setBackgroundColor(Color.parseColor("#339b9b9b"));

        // Teachers get the close button, address bar and publish bar; others get no close button,
        // and those bars keep their layout visibility.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            showClose(true);
            flSearch.setVisibility(View.VISIBLE);
            flPublish.setVisibility(View.VISIBLE);
        } else {
            showClose(false);
        }
        title(ctx.getString(R.string.interactive_class_browser_title));

        // Non-teachers load the page already published once here, since the subscription ignores
        // updates for them.
        if (iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
            LPWebPageInfoModel infoModel = iRouter.getLiveRoom().getToolBoxVM().getWebPageInfo();
            if (infoModel != null) {
                openUrl(infoModel.url);
            }
        }
    }

    private void openUrl(String url) {
        // Null or empty input is ignored, so a model without a url loads nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (webView.getVisibility() == View.GONE) {
            webView.setVisibility(View.VISIBLE);
        }
        // 网址自动补全
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        webView.loadUrl(url);
    }

    private void subscribe(Context ctx) {
        disposables = new CompositeDisposable();
        //网页是否已经发布的通知
        Disposable s = iRouter.getLiveRoom().getToolBoxVM().getObservableOfWebPageInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webPageInfoModel -> {
                    //学生端不关心
                    if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                        //状态的显示
                        btnPublish.setText(ctx.getString(webPageInfoModel
                                .isOpenStatus() ? R.string.interactive_class_browser_take_back :
                                R.string.interactive_class_browser_publish));
                        // While published, the page's url is loaded and the address bar and tips
                        // are hidden.
                        if (webPageInfoModel.isOpenStatus()) {//开始显示网页了
                            //加载网址
                            openUrl(webPageInfoModel.url);
                            flSearch.setVisibility(View.GONE);
                            tvTips.setVisibility(View.GONE);
                        } else {// 隐藏网页
                            // On retract, loading stops and the address bar and tips return; the
                            // current page is not cleared from the web view.
                            isFirstLoad = true;
                            webView.stopLoading();
                            flSearch.setVisibility(View.VISIBLE);
                            tvTips.setVisibility(View.VISIBLE);
                        }
                    }
                });
        disposables.add(s);
    }

    @Override
    protected void onCreateContentView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.window_publish_browser, rlContentContainer);
    }

    @Override
    protected void onCreateFooterView(Context ctx) {

    }

    @Override
    protected void onCreateTopView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.layout_ppt_window_top, rlTitleContainer);
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed first so no update reaches the web view after it is
        // destroyed.
        if (disposables != null) {
            disposables.dispose();
        }

        // The view is detached from its parent before destroy, and the field is nulled so a
        // repeated onDestroy skips this block.
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null); //设置为空
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
