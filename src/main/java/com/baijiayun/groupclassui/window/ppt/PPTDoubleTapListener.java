/*
 * Forwards a double tap on a whiteboard shape in a PPTWindow to the router's EditTextShape
 * subject, carrying the shape's text; a double tap not on a shape does nothing.
 */
package com.baijiayun.groupclassui.window.ppt;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

class PPTDoubleTapListener implements OnDoubleTapListener {

    final PPTWindow window;

    PPTDoubleTapListener(PPTWindow window) {
        this.window = window;
    }

    @Override
    public void onDoubleTapConfirmed() {

    }

    @Override
    public void onDoubleTapOnShape(Shape shape) {
        // Only TextShape instances are expected here, because the cast requires it.
        window.iRouter.getSubjectByKey(EventKey.EditTextShape).onNext(((TextShape) shape).getText());
    }
}
