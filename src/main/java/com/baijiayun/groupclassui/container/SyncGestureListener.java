/*
 * Gesture listener for a SyncContainer. On each touch-down while text drawing is enabled or unset,
 * it posts a background-tap event through the router and refreshes the current page of every PPT
 * window and the text boundary of the blackboard whiteboard.
 */
package com.baijiayun.groupclassui.container;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;

class SyncGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SyncContainer container;

    SyncGestureListener(SyncContainer container) {
        this.container = container;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (container.iRouter == null) return false;
        // A null DrawTextEnable value counts as enabled; only an explicit false skips the refresh.
        if (container.iRouter.getSubjectByKey(EventKey.DrawTextEnable).getValue() == null
                || (Boolean) container.iRouter.getSubjectByKey(EventKey.DrawTextEnable).getValue()) {
            container.iRouter.getSubjectByKey(EventKey.BgSingleTapConfirmed).onNext(true);
            for (PPTWindow pptWindow : container.getPPTWindows()) {
                pptWindow.getPPTView().invalidateCurrentPage();
            }
            container.getBlackboardLayer().getBlackImageWindow().getWhiteboardView().invalidateTextBoundary();
        }
        // Always returns false, so this listener never claims the down event.
        return false;
    }
}
