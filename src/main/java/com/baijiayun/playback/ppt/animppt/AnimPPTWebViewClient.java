/*
 * Web view client for the animated slide view. It logs page start and finish, and it reports
 * main-frame load errors to the view's router listener. It cancels loads that hit a certificate
 * error and hands links that are not http or https to other apps. The two onReceivedError
 * overloads split by API level: from M on the request-based one reports, and below M the older one
 * does.
 */
package com.baijiayun.playback.ppt.animppt;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.baijiayun.log.BJFileLog;
import com.baijiayun.videoplayer.logging.AliLogger;
import com.baijiayun.videoplayer.log.BJLog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class AnimPPTWebViewClient extends WebViewClient {

    final LPAnimPPTView view;

    AnimPPTWebViewClient(LPAnimPPTView view) {
        super();
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        BJLog.d("LPAnimPPTView", "onPageFinished " + url);
        BJFileLog.d(LPAnimPPTView.class, "onPageFinished " + url);
        // A success line goes to the remote logger only on finish, not on start.
        AliLogger.getInstance().info("animPPT load success " + url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        BJLog.d("LPAnimPPTView", "onPageStarted " + url);
        BJFileLog.d(LPAnimPPTView.class, "onPageStarted " + url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // Only main-frame failures are reported, so a failing sub-resource such as an image does
        // not raise a page error.
        if (webResourceRequest.isForMainFrame()) {
            if (view.listener != null) {
                // The description is a CharSequence; String.valueOf turns it into text, and null
                // becomes "null".
                view.listener.onAnimPageLoadError(webResourceError.getErrorCode(), String.valueOf(webResourceError.getDescription()));
            }
            AliLogger.getInstance().error("anim webview error,code:" + webResourceError.getErrorCode() + "  msg:" + webResourceError.getDescription());
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling stops the load instead of going on past the certificate error.
        sslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The check is a plain prefix test, so "https:" and "http:" links load in this view while
        // any other scheme goes to another app. Returning true keeps the web view from loading
        // that link itself.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            // Only an app that takes links from a browser may open it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app opens it: the page stays as it is
            }
            return true;
        }
        // False lets the web view load the http or https link in place.
        return false;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String msg, String failingUrl) {
        super.onReceivedError(webView, errorCode, msg, failingUrl);
        // From M on, the request-based overload reports errors, so this one returns early there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        if (view.listener != null) {
            view.listener.onAnimPageLoadError(errorCode, msg);
        }
        AliLogger.getInstance().error("anim webview error,code:" + errorCode + "  msg:" + msg);
    }
}
