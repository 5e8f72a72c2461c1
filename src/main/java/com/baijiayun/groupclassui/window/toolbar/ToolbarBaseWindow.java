package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;

import java.util.HashMap;

/**
 * A popup of the toolbar: the subclass inflates its view (with its FrameLayout place) and plus;
 * the toolbar window adds it to its own parent and takes it away on ClearToolbarWindow.
 */
public abstract class ToolbarBaseWindow {
    Context context;
    IRouter iRouter;
    /**
     * The subclass sets this. Both getView and onDestroy need it to be non-null.
     */
    View view;
    QueryPlus plus;
    /** A button's image id to its unpressed drawable, to reset the button pressed before. */
    HashMap<Integer, Integer> imageIds;
    /** The id pressed last; -1 for none. */
    int lastImageId = -1;

    public ToolbarBaseWindow(Context context) {
        this.context = context;
        // The context must be the GroupClassActivity; any other context throws ClassCastException
        // here.
        iRouter = ((GroupClassActivity) context).getRouter();
    }

    public View getView() {
        return view;
    }

    /** Takes the popup off the screen. */
    protected void onDestroy() {
        // The guard makes a second onDestroy do nothing.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
