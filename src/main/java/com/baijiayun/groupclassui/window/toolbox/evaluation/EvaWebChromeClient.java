package com.baijiayun.groupclassui.window.toolbox.evaluation;

import android.widget.ProgressBar;

import com.baijiayun.groupclassui.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

 /**
  * Mirrors the web view's loading progress into the fragment's progress bar on each change;
  * EvaWebViewClient shows and hides that bar as pages start, finish or fail.
  */
 class EvaWebChromeClient extends WebChromeClient {
    final EvaDialogFragment fragment;

    EvaWebChromeClient(EvaDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ((ProgressBar) fragment.$.id(R.id.pb_web_view_eva).view()).setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
