package com.baijiayun.groupclassui.window;

import android.content.Context;

/**
 * A titled window whose scaling keeps its width to height ratio.
 */
public abstract class BaseFixedRatioTitledWindow extends BaseTitledWindow {

    public BaseFixedRatioTitledWindow(Context context) {
        super(context);
        // The super constructor has already run onCreateView, so dragScaleLayout is set here.
        dragScaleLayout.setFixedRatio(true);
    }
}
