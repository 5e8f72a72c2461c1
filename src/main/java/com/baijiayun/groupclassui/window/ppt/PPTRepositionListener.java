/*
 * Publishes a PPTWindow's moves and scales as Tuples on the router's RepositionPPTWindow subject,
 * tagged with the move or scale constant, the window's docId and the new x and y. Events are sent
 * only when the window is not inside a FullScreenLayer and the local user is a teacher or
 * assistant.
 */
package com.baijiayun.groupclassui.window.ppt;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.layer.FullScreenLayer;
import com.baijiayun.groupclassui.window.BaseWindow;

class PPTRepositionListener implements BaseWindow.OnWindowRepositionListener {

    final PPTWindow window;

    PPTRepositionListener(PPTWindow window) {
        this.window = window;
    }

    @Override
    public void onWindowMove(int x, int y) {
        // Moves inside the full-screen layer, and moves made by other users, stay local: nothing
        // is published for them.
        if (!(window.getParentViewGroup() instanceof FullScreenLayer)
                && window.iRouter.getLiveRoom().isTeacherOrAssistant()) {
            window.iRouter.getSubjectByKey(EventKey.RepositionPPTWindow).onNext(new PPTWindow.Tuple(PPTWindow.INTERACTIVE_CLASS_PPT_WINDOW_MOVE, window.docId, x, y));
        }
    }

    @Override
    public void OnWindowScale(int x, int y) {
        if (!(window.getParentViewGroup() instanceof FullScreenLayer)
                && window.iRouter.getLiveRoom().isTeacherOrAssistant()) {
            window.iRouter.getSubjectByKey(EventKey.RepositionPPTWindow).onNext(new PPTWindow.Tuple(PPTWindow.INTERACTIVE_CLASS_PPT_WINDOW_SCALE, window.docId, x, y));
        }
    }
}
