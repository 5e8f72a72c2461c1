/*
 * Sends the text of a double-tapped shape in the second-template PPT window to the router's
 * EditTextShape subject; a double tap not on a shape is ignored.
 */
package com.baijiayun.groupclassui.window.ppt;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

class SecondTemplateDoubleTapListener implements OnDoubleTapListener {
    
    final PPTWindowForSecondTemplate template;
    
    SecondTemplateDoubleTapListener(PPTWindowForSecondTemplate template) {
        this.template = template;
    }
    
    @Override
    public void onDoubleTapConfirmed() {
    
    }
    
    @Override
    public void onDoubleTapOnShape(Shape shape) {
        // The shape is cast to TextShape, so only text shapes may be reported here.
        template.iRouter.getSubjectByKey(EventKey.EditTextShape).onNext(((TextShape) shape).getText());
    }
}
