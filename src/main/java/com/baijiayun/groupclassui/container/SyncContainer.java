package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.window.blackboard.BlackImageWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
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
    /** The brush of this area's blackboard and document windows. */
    ShapePaint shapePaint;

    public SyncContainer(Context context) {
        super(context);
        blackboardLayer = new BlackboardLayer(context);
        addView(blackboardLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a video window as the room's layout places it: filling this area (MAX), the screen
     * (FULL), or at its place and size here.
     */
    public void showVideoWindow(VideoWindow window, LPPlayerViewUpdateModel.PlayerPosition position) {
        View view = window.getView();
        view.setTag(position);
        ViewGroup parent = this;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        switch (LivecoreEnumSwitchMap.playerActionSwitchMap[position.action.ordinal()]) {
            case 5: // MAX
                break;
            case 6: // FULL
                parent = ((GroupClassActivity) getContext()).fullContainer;
                break;
            default: // ADD, REPOSITION, NORMAL and STICK
                params = placeOf(position);
        }
        if (view.getParent() != parent) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            parent.addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
    }

    private LayoutParams placeOf(LPPlayerViewUpdateModel.PlayerPosition position) {
        LayoutParams params = new LayoutParams(Math.round(position.width * getWidth()), Math.round(position.height * getHeight()));
        params.leftMargin = Math.round(position.x * getWidth());
        params.topMargin = Math.round(position.y * getHeight());
        return params;
    }

    /** The windows placed here keep their shares of the area when its size changes. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The blackboard scrolls over three heights of the area.
        whiteboardHeight = h * 3;
        if (iRouter != null) post(this::loadWhiteboardBackground);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof LPPlayerViewUpdateModel.PlayerPosition
                    && child.getLayoutParams().width != LayoutParams.MATCH_PARENT) {
                child.setLayoutParams(placeOf((LPPlayerViewUpdateModel.PlayerPosition) child.getTag()));
            }
        }
    }

    public void setRouter(IRouter router) {
        iRouter = router;
        Glide.with(this).asBitmap().load(router.getLiveRoom().getWhiteboardBackgroundUrl()).into(new SyncBgTarget(this));
        // The blackboard follows the brush and the room's shapes, on the room's whiteboard
        // background tiled over its scrollable height.
        shapePaint = new ShapePaint(router);
        BlackImageWindow blackImageWindow = getBlackboardLayer().getBlackImageWindow();
        blackImageWindow.setShapePaint(shapePaint);
        blackImageWindow.initListener();
        if (whiteboardHeight > 0) loadWhiteboardBackground();
    }

    /** Tiles the room's whiteboard background over the blackboard, once the area has its height. */
    private void loadWhiteboardBackground() {
        Glide.with(this).asBitmap().load(iRouter.getLiveRoom().getWhiteboardBackgroundUrl())
                .into(new SyncWhiteboardBgTarget(this, getBlackboardLayer().getBlackImageWindow().getWhiteboardView()));
    }

    public BlackboardLayer getBlackboardLayer() {
        return (BlackboardLayer) blackboardLayer;
    }
}
