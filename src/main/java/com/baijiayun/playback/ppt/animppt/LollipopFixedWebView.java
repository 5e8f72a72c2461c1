package com.baijiayun.playback.ppt.animppt;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view, made with the application's configuration: on Lollipop the system web view
 * crashes when made with a context whose configuration it does not expect.
 */
public class LollipopFixedWebView extends WebView {

    /**
     * The context is replaced before the superclass sees it, because the X5 view is built inside
     * super().
     */
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(fixedContext(context), attrs, defStyleAttr);
    }

    /**
     * Only API 21 and 22 get the new configuration context. Every other version returns the given
     * context unchanged.
     */
    private static Context fixedContext(Context context) {
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
