/*
 * Routes navigation for BrowserWindow's web view: http and https links load in that same view,
 * other schemes go to the system as a view intent, and each finished page writes its address into
 * the window's currentUrl and address field. Certificate errors cancel the request.
 */
package com.baijiayun.groupclassui.window.toolbox.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class BrowserWebViewClient extends WebViewClient {
    final BrowserWindow window;
    final Context context;

    BrowserWebViewClient(BrowserWindow window, Context context) {
        this.window = window;
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(window.TAG, "onPageFinished: " + url);
        // currentUrl is set before the text field, so it still updates if setText throws.
        window.currentUrl = url;
        try {
            window.etUrl.setText(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(window.TAG, "onPageFinished : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling declines to continue past the SSL error, so that page does not load.
        sslErrorHandler.cancel();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.d(window.TAG,"shouldOverrideUrlLoading: "+request.getUrl().toString());
        try {
            // startsWith("http") matches both http and https; a mailto or tel link, for example,
            // goes to startActivity instead.
            if (request.getUrl().toString().startsWith("http")) {
                window.webView.loadUrl(request.getUrl().toString());
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString())));
            }
            // Returns true on every path, including a failed startActivity, so the web view never
            // handles the request itself.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(window.TAG,
                    "shouldOverrideUrlLoading: " + e.getLocalizedMessage());
        }

        return true;
    }
}
