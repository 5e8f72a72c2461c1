/*
 * Forwards a double tap on a shape to the router as EditTextShape with the shape's text; a double
 * tap off any shape does nothing.
 */
package com.baijiayun.groupclassui.window.blackboard;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

class DoubleTapListener implements OnDoubleTapListener {
    final BlackImageWindow window;

    DoubleTapListener(BlackImageWindow window) {
        this.window = window;
    }

    @Override
    public void onDoubleTapConfirmed() {
    }

    @Override
    public void onDoubleTapOnShape(Shape shape) {
        window.iRouter.<String>getSubjectByKey(EventKey.EditTextShape).onNext(((TextShape) shape).getText());
    }
}
