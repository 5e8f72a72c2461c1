package com.baijiayun.groupclassui.window.toolbox.evaluation;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Closes the evaluation: for the close button once confirmed, and for the evaluation page itself
 * ("bridge.dismissDlg()" once the evaluation is sent), whose call comes on the page's thread.
 */
class EvaDialogPresenter {
    private final EvaDialogFragment view;

    EvaDialogPresenter(EvaDialogFragment view) {
        this.view = view;
    }

    @JavascriptInterface
    public void dismissDlg() {
        // Bridge calls arrive off the main thread, so the dismiss is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The post may run after the view is gone. dismissAllowingStateLoss still works after
            // the state is saved.
            if (!view.isDestroyed) view.dismissAllowingStateLoss();
        });
    }
}
