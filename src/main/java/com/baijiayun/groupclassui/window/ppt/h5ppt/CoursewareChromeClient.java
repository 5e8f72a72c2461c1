/*
 * Chrome client installed by LPH5CoursewareView. It keeps a reference to that view, and its
 * progress override only defers to WebChromeClient's default handling.
 */
package com.baijiayun.groupclassui.window.ppt.h5ppt;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class CoursewareChromeClient extends WebChromeClient {

    final LPH5CoursewareView view;

    CoursewareChromeClient(LPH5CoursewareView view) {
        super();
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
