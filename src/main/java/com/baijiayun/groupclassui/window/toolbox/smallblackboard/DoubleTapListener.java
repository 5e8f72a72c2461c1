/*
 * Turns a double-tap on a whiteboard shape into text editing by publishing that shape's text on
 * the router's EditTextShape subject of the owning SmallBlackboardWindow.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

class DoubleTapListener implements OnDoubleTapListener {
    final SmallBlackboardWindow window;

    DoubleTapListener(SmallBlackboardWindow window) {
        this.window = window;
    }

    /**
     * The cast assumes only text shapes reach this callback; any other Shape subclass would throw
     * ClassCastException.
     */
    @Override
    public void onDoubleTapOnShape(Shape shape) {
        //编辑文字
        window.iRouter.getSubjectByKey(EventKey.EditTextShape).onNext(((TextShape) shape).getText());
    }

    @Override
    public void onDoubleTapConfirmed() {
    }
}
