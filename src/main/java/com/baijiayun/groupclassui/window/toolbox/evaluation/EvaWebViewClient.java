package com.baijiayun.groupclassui.window.toolbox.evaluation;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import com.baijiayun.groupclassui.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

 /**
  * Keeps the evaluation fragment's load state in step with its web view. Page start shows the
  * progress bar; page finish hides it, marks the page loaded and not failed, then runs the
  * fragment's queued JavaScript calls. Errors other than a failed SSL handshake hide the bar,
  * refresh the close button and mark the load failed. Certificate errors cancel the request.
  */
 class EvaWebViewClient extends WebViewClient {
    final EvaDialogFragment fragment;

    EvaWebViewClient(EvaDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);

        // Once the fragment is destroyed, a late finish callback changes no state and runs no
        // queued scripts.
        if (fragment.isDestroyed) {
            return;
        }
        // The flags are set before callJsInQueue, so the queue runs with the page already marked
        // loaded and not failed.
        fragment.isUrlLoaded = true;
        fragment.$.id(R.id.pb_web_view_eva).gone();
        // A later successful load clears a failure recorded by an earlier error.
        fragment.isLoadFailed = false;
        fragment.callJsInQueue();
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        fragment.$.id(R.id.pb_web_view_eva).visible();
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // A failed SSL handshake is ignored, so it neither hides progress nor marks the load as
        // failed.
        // Any other code ends the progress bar, updates the close button and sets isLoadFailed.
        if (error.getErrorCode() != ERROR_FAILED_SSL_HANDSHAKE) {
            fragment.$.id(R.id.pb_web_view_eva).gone();
            fragment.setCloseBtnStatus();
            fragment.isLoadFailed = true;
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling declines to continue past the certificate error, so that page does not load.
        sslErrorHandler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This older error callback applies the same SSL handshake exclusion as the request-based
        // one above.
        if (errorCode != ERROR_FAILED_SSL_HANDSHAKE) {
            fragment.$.id(R.id.pb_web_view_eva).gone();
            fragment.setCloseBtnStatus();
            fragment.isLoadFailed = true;
        }
    }
}
