package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.bumptech.glide.Glide;

/**
 * The shared teaching area: the blackboard layer, over the room's tiled whiteboard background,
 * and above it the windows that every client shows in the same place.
 */
public class SyncContainer extends FrameLayout {
    IRouter iRouter;
    ViewGroup blackboardLayer;
    /** The height of the blackboard's whiteboard, which scrolls inside the area. */
    int whiteboardHeight;

    public SyncContainer(Context context) {
        super(context);
        blackboardLayer = new BlackboardLayer(context);
        addView(blackboardLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRouter(IRouter router) {
        iRouter = router;
        Glide.with(this).asBitmap().load(router.getLiveRoom().getWhiteboardBackgroundUrl()).into(new SyncBgTarget(this));
    }
}
