/*
 * H5 counterpart of PPTRepositionListener. It publishes an H5PPTWindow's moves and scales as
 * PPTWindow.Tuples on the RepositionPPTWindow subject, with isH5PPT set so subscribers can tell
 * them apart from ordinary PPT windows. Events are sent only outside a FullScreenLayer and only by
 * a teacher or assistant.
 */
package com.baijiayun.groupclassui.window.ppt.h5ppt;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.layer.FullScreenLayer;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;

class H5PPTRepositionListener implements BaseWindow.OnWindowRepositionListener {

    final H5PPTWindow window;

    H5PPTRepositionListener(H5PPTWindow window) {
        this.window = window;
    }

    @Override
    public void onWindowMove(int x, int y) {
        if (!(window.getParentViewGroup() instanceof FullScreenLayer)
                && window.iRouter.getLiveRoom().isTeacherOrAssistant()) {
            PPTWindow.Tuple tuple = new PPTWindow.Tuple(PPTWindow.INTERACTIVE_CLASS_PPT_WINDOW_MOVE, window.docId, x, y);
            // The flag is set after construction because the Tuple constructor used here takes no
            // H5 marker.
            tuple.isH5PPT = true;
            window.iRouter.getSubjectByKey(EventKey.RepositionPPTWindow).onNext(tuple);
        }
    }

    @Override
    public void OnWindowScale(int x, int y) {
        if (!(window.getParentViewGroup() instanceof FullScreenLayer)
                && window.iRouter.getLiveRoom().isTeacherOrAssistant()) {
            PPTWindow.Tuple tuple = new PPTWindow.Tuple(PPTWindow.INTERACTIVE_CLASS_PPT_WINDOW_SCALE, window.docId, x, y);
            tuple.isH5PPT = true;
            window.iRouter.getSubjectByKey(EventKey.RepositionPPTWindow).onNext(tuple);
        }
    }
}
