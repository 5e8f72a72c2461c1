/*
 * A frame that stacks, bottom to top, a stretched background picture, the blackboard window's view
 * and a full-size laser pointer layer. The order of the addView calls sets this stacking. The
 * laser layer is also handed to the blackboard window, and callers reach the background and the
 * window through the getters.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baijiayun.groupclassui.window.blackboard.BlackImageWindow;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;

/**
 * The blackboard's layer of a teaching area, over its tiled background picture, under its laser
 * pointer.
 */
public class BlackboardLayer extends FrameLayout {
    private final ImageView bgImageView;
    private final BlackImageWindow blackImageWindow;

    public BlackboardLayer(Context context) {
        super(context);
        bgImageView = new ImageView(context);
        // FIT_XY stretches the picture to fill the layer and ignores its ratio.
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(bgImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        blackImageWindow = new BlackImageWindow(context);
        addView(blackImageWindow.getView());
        LaserShapeLayer laserShapeLayer = new LaserShapeLayer(context);
        laserShapeLayer.setDocInfo("0", 0);
        addView(laserShapeLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        blackImageWindow.setLaserShapeLayer(laserShapeLayer);
    }

    public ImageView getBgImageView() {
        return bgImageView;
    }

    public BlackImageWindow getBlackImageWindow() {
        return blackImageWindow;
    }
}
