/*
 * Keeps the whiteboard pages a PPT view has registered and forwards each setting to all of them.
 * getWhiteboards and eraseShapes act only on boards whose docId and page match. The owner-label
 * setting is also remembered, so a board added later starts with it. Every other setting reaches
 * only the boards registered at the time of the call.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each drawing setting to every whiteboard page of a PPT view, and finds a page's boards. */
public class ShapeDispatcher {
    /**
     * Copy-on-write, so a board added or removed while a forwarding loop runs doesn't throw; the
     * loop keeps walking the list as it was when it began.
     */
    private final List<WhiteboardView> whiteboards = new CopyOnWriteArrayList<>();
    private boolean animPPTEnabled;
    private boolean showPaintOwnerEnable;

    public void clearWhiteboardList() {
        whiteboards.clear();
    }

    public void addWhiteboard(WhiteboardView whiteboard) {
        // New boards take the current owner-label setting. Without this, a board added after
        // setShowPaintOwnerEnable would show the default.
        whiteboard.setShowPaintOwnerEnable(showPaintOwnerEnable);
        whiteboards.add(whiteboard);
    }

    public void removeWhiteboard(Whiteboard whiteboard) {
        // remove matches by equals, so passing one of the registered WhiteboardView objects
        // through the interface type removes it.
        whiteboards.remove(whiteboard);
    }

    /** Whether the boards lie over an animated PPT page. */
    public void setAnimPPTEnabled(boolean animPPTEnabled) {
        this.animPPTEnabled = animPPTEnabled;
    }

    /** The boards showing this page of this document. */
    public List<WhiteboardView> getWhiteboards(String docId, int page) {
        List<WhiteboardView> result = new ArrayList<>();
        for (WhiteboardView whiteboard : whiteboards) {
            // A null docId matches no board, so the result is empty. A board is on the page when
            // its getPage equals page; for whiteboard pages (docId "0") that is the pageId.
            if (docId != null && docId.equals(whiteboard.getDocId()) && page == whiteboard.getPage()) {
                result.add(whiteboard);
            }
        }
        return result;
    }

    public void setShowPaintOwnerEnable(boolean enable) {
        showPaintOwnerEnable = enable;
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setShowPaintOwnerEnable(enable);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setOnDoubleTapListener(listener);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setOnViewTapListener(listener);
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setPPTShowWay(showWay);
    }

    public void changePPTFlipEnable(boolean flipEnable) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setFlipEnable(flipEnable);
    }

    public void setPaintColor(int color) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setShapeColor(color);
    }

    public void setPaintTextSize(int textSize) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setPaintTextSize(textSize);
    }

    /**
     * Choosing a shape also switches each board to ShapeMode, so the next touch draws it.
     * setPPTEditMode ends any touch in progress and clears the selection.
     */
    public void setCustomShapeType(LPConstants.ShapeType type) {
        for (WhiteboardView whiteboard : whiteboards) {
            whiteboard.setCustomShapeType(type);
            whiteboard.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode);
        }
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setDoubleTapScaleEnable(enable);
    }

    public void setPPTAuth(boolean pptAuth) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setPPTAuth(pptAuth);
    }

    public void setTouchAble(boolean touchAble) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setTouchAble(touchAble);
    }

    public void setZoomable(boolean zoomable) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setZoomable(zoomable);
    }

    public void setShapeStrokeWidth(float width) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setShapeStrokeWidth(width);
    }

    public void setCustomShapeStrokeWidth(float width) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setCustomShapeStrokeWidth(width);
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.setPPTEditMode(mode);
    }

    public void invalidateCurrentPage() {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.invalidate();
    }

    public void forceTouchEnd() {
        // A null event ends each board's touch without opening a text box for a plain tap. A
        // stroke already drawn is still finished and sent.
        for (WhiteboardView whiteboard : whiteboards) whiteboard.touchEnd(null);
    }

    public void sendDrawTextConfirmed(String text, String extra) {
        for (WhiteboardView whiteboard : whiteboards) whiteboard.sendDrawTextConfirmed(text, extra);
    }

    /** Erases the selected shapes of the page's boards and gives their ids, comma-separated. */
    public String eraseShapes(String docId, int page) {
        StringBuilder ids = new StringBuilder();
        for (WhiteboardView whiteboard : getWhiteboards(docId, page)) {
            String erased = whiteboard.eraseShapes();
            if (!erased.isEmpty()) {
                ids.append(ids.length() == 0 ? "" : ",").append(erased);
            }
        }
        return ids.toString();
    }

    public void onDestroy() {
        // Only forgets the boards; destroy is not called on any of them.
        whiteboards.clear();
    }
}
