/*
 * Handles double taps and confirmed single taps for a WhiteboardView. In select mode, a double tap
 * on a text shape prepares the view for text editing. It records the shape, anchors an edit
 * boundary rectangle at the shape's source point and drops the current selection rectangle.
 * Outside select mode a double tap is only forwarded, and single taps go to the view's tap
 * listener.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.utils.DisplayUtils;

class WhiteboardDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    final WhiteboardView view;

    WhiteboardDoubleTapListener(WhiteboardView whiteboardView) {
        view = whiteboardView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (view.pptEditMode == LPConstants.PPTEditMode.SelectMode) {
            // Searching from the end of the list means the last-added matching text shape wins
            // when several of them overlap the tap.
            for (int i = view.shapeList.size() - 1; i >= 0; i--) {
                Shape shape = view.shapeList.get(i);
                if (shape instanceof TextShape
                        && shape.isInBoundary(e.getX(), e.getY())
                        && shape.isTouchShape(e.getX(), e.getY())) {
                    view.textShape = shape;
                    view.mTextEditSourcePoint = view.textShape.getSourcePoint();
                    view.mTextEditBoundary = ShapeUtils.createShape(LPConstants.ShapeType.Rect, ShapeUtils.getTextEditPaint(), 0);
                    view.mTextEditBoundary.setSourcePoint(view.mTextEditSourcePoint);
                    // The boundary's size is the text width by the paint text size converted from
                    // dp to px, both passed through transferToScaledPoint. The end point is the
                    // source point plus that size.
                    PointF pointF = view.transferToScaledPoint(((TextShape) view.textShape).getTextWidth(),
                            DisplayUtils.dip2px(view.getContext(), view.mPaintTextSize));
                    PointF endPoint = new PointF(view.mTextEditBoundary.getSourcePoint().x + pointF.x,
                            view.mTextEditBoundary.getSourcePoint().y + pointF.y);
                    view.mTextEditBoundary.appendPoint(endPoint);
                    view.mSelectRectBoundaryShape = null;
                    if (view.onDoubleTapListener != null) {
                        view.onDoubleTapListener.onDoubleTapOnShape(shape);
                    }
                    return true;
                }
            }
        } else if (view.onDoubleTapListener != null) {
            view.onDoubleTapListener.onDoubleTapConfirmed();
        }
        // False is returned when no text shape was hit in select mode, and also after forwarding
        // outside select mode.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (view.onViewTapListener != null) {
            view.onViewTapListener.onViewTap(view.getRootView(), e.getX(), e.getY());
        }
        return true;
    }
}
