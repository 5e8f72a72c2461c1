/*
 * Reports page-load results of an LPH5CoursewareView to the view's callback and sends non-http
 * links out of the WebView. A finished load goes to onPageLoadFinish. Main-frame errors go to
 * onPageLoadError: the request-based override serves Android M and later, and the deprecated one
 * serves older versions, so each failure is reported once. SSL errors cancel the load.
 */
package com.baijiayun.groupclassui.window.ppt.h5ppt;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class CoursewareWebViewClient extends WebViewClient {

    final LPH5CoursewareView view;

    CoursewareWebViewClient(LPH5CoursewareView view) {
        super();
        this.view = view;
    }

    @Override
    public void onPageFinished(WebView view, String s) {
        super.onPageFinished(view, s);
        // The callback is set apart from construction and may be null; the event is then dropped.
        if (this.view.callback != null) {
            this.view.callback.onPageLoadFinish();
        }
    }


    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors for subresources such as images or scripts are not reported; only a failure of
        // the main document counts as a page-load error.
        if (!request.isForMainFrame()) {
            return;
        }
        if (this.view.callback != null) {
            // String concatenation converts the CharSequence description to a String.
            this.view.callback.onPageLoadError(error.getErrorCode(), "" + error.getDescription());
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //如果 url 包含 "http" "https" 前缀，使用 WebView 加载，否则交给第三方app打开
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            try {
                this.view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles the link: it is not opened.
            }
            // Returning true tells the WebView the URL was handled, whether or not an app opened
            // it; returning false below lets http and https URLs load in place.
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // On M and later the request-based overload already reports the error, so this one returns
        // to keep a single report per failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        if (this.view.callback != null) {
            this.view.callback.onPageLoadError(errorCode, description);
        }
    }
}
