package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.window.blackboard.BlackImageWindow;
import com.bumptech.glide.Glide;

/**
 * The teaching area of the one-on-one class: the blackboard, the height of the area, over the
 * room's tiled whiteboard background.
 */
public class BlackBoardContainer extends FrameLayout {
    IRouter iRouter;
    BlackboardLayer blackboardLayer;
    /** The brush of this area's blackboard. */
    ShapePaint shapePaint;

    public BlackBoardContainer(Context context) {
        super(context);
        blackboardLayer = new BlackboardLayer(context);
        addView(blackboardLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRouter(IRouter router) {
        iRouter = router;
        Glide.with(this).asBitmap().load(router.getLiveRoom().getWhiteboardBackgroundUrl()).into(new BlackBoardBgTarget(this));
        // The blackboard follows the brush and the room's shapes, on the room's whiteboard
        // background tiled over the area's height.
        shapePaint = new ShapePaint(router);
        BlackImageWindow blackImageWindow = blackboardLayer.getBlackImageWindow();
        blackImageWindow.setShapePaint(shapePaint);
        blackImageWindow.initListener();
        // The area may not be measured yet; onSizeChanged then loads the background once the
        // height is known.
        if (getMeasuredHeight() > 0) loadWhiteboardBackground();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the load runs after this layout pass, when the whiteboard view has its new
        // size. Before setRouter there is no room to load from.
        if (iRouter != null) post(this::loadWhiteboardBackground);
    }

    /** Tiles the room's whiteboard background over the blackboard, once the area has its height. */
    private void loadWhiteboardBackground() {
        Glide.with(this).asBitmap().load(iRouter.getLiveRoom().getWhiteboardBackgroundUrl())
                .into(new BlackBoardWhiteboardBgTarget(this, blackboardLayer.getBlackImageWindow().getWhiteboardView()));
    }
}
