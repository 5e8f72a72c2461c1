package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.bumptech.glide.Glide;

/**
 * The teaching area of the one-on-one class: the blackboard, the height of the area, over the
 * room's tiled whiteboard background.
 */
public class BlackBoardContainer extends FrameLayout {
    IRouter iRouter;
    BlackboardLayer blackboardLayer;

    public BlackBoardContainer(Context context) {
        super(context);
        blackboardLayer = new BlackboardLayer(context);
        addView(blackboardLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRouter(IRouter router) {
        iRouter = router;
        Glide.with(this).asBitmap().load(router.getLiveRoom().getWhiteboardBackgroundUrl()).into(new BlackBoardBgTarget(this));
    }
}
