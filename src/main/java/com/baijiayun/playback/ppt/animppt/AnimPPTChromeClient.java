/*
 * Chrome client for the animated slide web view; it keeps a reference to that view and hands each
 * load-progress update to the base class.
 */
package com.baijiayun.playback.ppt.animppt;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class AnimPPTChromeClient extends WebChromeClient {

    final LPAnimPPTView view;

    AnimPPTChromeClient(LPAnimPPTView view) {
        super();
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }
}
