/*
 * Publishes resizes and moves of the small blackboard window. This happens only when the local
 * user is the teacher and the board is published to all, and each change goes out on the
 * SbbRepositionWindow subject as a PPTWindow.Tuple tagged with the window's layer.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;

class WindowRepositionListener implements BaseWindow.OnWindowRepositionListener {
    final SmallBlackboardWindow window;

    WindowRepositionListener(SmallBlackboardWindow window) {
        this.window = window;
    }

    @Override
    public void OnWindowScale(int scaleX, int scaleY) {
        // Scale and move share one event key, and the first Tuple field tells them apart; the two
        // ints are passed through unchanged.
        if (window.iRouter.getLiveRoom().isTeacher() && window.isPublishToAll) {
            window.iRouter.getSubjectByKey(EventKey.SbbRepositionWindow).onNext(new PPTWindow.Tuple(
                    PPTWindow.INTERACTIVE_CLASS_PPT_WINDOW_SCALE, window.layer, scaleX, scaleY));
        }
    }

    @Override
    public void onWindowMove(int offsetX, int offsetY) {
        if (window.iRouter.getLiveRoom().isTeacher() && window.isPublishToAll) {
            window.iRouter.getSubjectByKey(EventKey.SbbRepositionWindow).onNext(new PPTWindow.Tuple(
                    PPTWindow.INTERACTIVE_CLASS_PPT_WINDOW_MOVE, window.layer, offsetX, offsetY));
        }
    }
}
