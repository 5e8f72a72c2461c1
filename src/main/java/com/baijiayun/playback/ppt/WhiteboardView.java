/*
 * Shows one page of the doc list with its shapes drawn over the picture. updatePage names the page
 * through setIdentity, loads its picture (from the offline package when the room has one), and
 * asks the ShapeVM for all the page's shapes. The ShapeVM calls back to set, add, update, delete
 * or clear shapes, and each change redraws. The shapes live in one list and are drawn after the
 * children in dispatchDraw, sized to currentWidth and currentHeight when these are set.
 * attachPBRoom must come first: without a ShapeVM no shapes are requested or shown.
 */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.LPShapeModel;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.ppt.photoview.OnViewTapListener;
import com.baijiayun.playback.ppt.photoview.PhotoView;
import com.baijiayun.playback.ppt.shape.ShapeModel;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.quiz.DocListModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The static PPT: the page's picture with the shapes drawn on it up to the playing time. Over an
 * animated PPT page it shows no picture, only the shapes (setIdentity names the page).
 */
public class WhiteboardView extends FrameLayout implements Whiteboard, ShapeVM.LPShapeReceiverListener {
    private final ImageView pageView;
    private final GestureDetector gestureDetector;
    private ShapeVM shapeVM;
    private PBRoom room;
    private List<DocListModel.DocItem> docList = new ArrayList<>();
    /**
     * Changed only by the ShapeVM callbacks and setShapeModels; drawn in list order.
     */
    private final List<ShapeModel> shapes = new ArrayList<>();
    private String docId;
    /**
     * -1 until a page is named; until then docId is null and onShapeChanged does nothing.
     */
    private int page = -1;
    private int currentWidth;
    private int currentHeight;
    private boolean doubleTapScaleEnable = true;
    private PBConstants.LPPPTShowWay showWay;
    private OnViewTapListener onViewTapListener;
    private GestureDetector.OnDoubleTapListener onDoubleTapListener;

    public WhiteboardView(Context context) {
        super(context);
        setWillNotDraw(false);
        pageView = new PhotoView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming; otherwise no tap
                // or double tap would ever be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires once the detector knows no second tap follows, with the point in this
                // view's coordinates.
                if (onViewTapListener != null) onViewTapListener.onViewTap(WhiteboardView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // false when no listener is set, so the double tap is not consumed.
                return onDoubleTapListener != null && onDoubleTapListener.onDoubleTap(e);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void attachPBRoom(PBRoom room) {
        this.room = room;
        // One ShapeVM per view that calls back into this view; destroy releases it.
        shapeVM = room.newShapeVM(this);
    }

    public void setDocList(List<DocListModel.DocItem> docList) {
        this.docList = docList;
    }

    /** Shows the page at this index of the doc list, with its shapes. */
    public void updatePage(int index, boolean isStepChange) {
        // An out-of-range index, including any index on an empty doc list, is ignored.
        if (index < 0 || index >= docList.size()) return;
        // Named first, so shapes the ShapeVM already holds for the page show at once, before the
        // picture loads and the full request answers.
        setIdentity(index);
        DocListModel.DocItem item = docList.get(index);
        String local = localFile(item.url);
        // A local path is loaded as a file Uri, otherwise the page URL itself.
        Glide.with(getContext()).load(local != null ? Uri.fromFile(new File(local)) : item.url).into(pageView);
        requestPageAllShapes(index);
    }

    /** An offline room's page pictures are in its signal package, by file name. */
    private String localFile(String url) {
        if (room == null || !room.isPlayBackOffline() || url == null) return null;
        HashMap<String, String> files = room.tryLocalPPTFile();
        // Keyed by the URL's last path segment: ".../doc/p3.png" looks up "p3.png"; a URL with no
        // slash is used whole, since lastIndexOf gives -1 and the substring starts at 0.
        return files == null ? null : files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** Names the page (its index in the doc list) whose shapes are drawn. */
    public void setIdentity(int index) {
        if (index < 0 || index >= docList.size()) return;
        docId = docList.get(index).docId;
        page = docList.get(index).page;
        // Replaces the drawn shapes with those the ShapeVM holds for the new page.
        onShapeChanged();
    }

    public void requestPageAllShapes(int index) {
        if (shapeVM == null || index < 0 || index >= docList.size()) return;
        shapeVM.requestPageAllShapes(docList.get(index).docId, docList.get(index).page);
    }

    @Override
    public void onShapeChanged() {
        // Does nothing before attachPBRoom or before a page is named.
        if (shapeVM != null && docId != null) setShapeModels(shapeVM.getShapes(docId, page));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The children (the picture) draw first, so the shapes lie on top. Shapes get the set
        // display size, or the view's own size while it is zero: e.g. 0x0 set in an 800x600 view
        // draws at 800x600.
        int width = currentWidth > 0 ? currentWidth : getWidth();
        int height = currentHeight > 0 ? currentHeight : getHeight();
        for (ShapeModel shape : shapes) {
            shape.draw(canvas, width, height);
        }
    }

    @Override
    public void setShapeModels(List<LPShapeModel> shapeModels) {
        shapes.clear();
        // Replace is clear then append; the append does the redraw.
        setShapeAppendModels(shapeModels);
    }

    @Override
    public void setShapeAppendModels(List<LPShapeModel> shapeModels) {
        for (LPShapeModel model : shapeModels) shapes.add(new ShapeModel(model));
        invalidate();
    }

    @Override
    public void onShapeAdd(List<ShapeModel> shapeModels) {
        shapes.addAll(shapeModels);
        invalidate();
    }

    @Override
    public void onShapeUpdate(List<ShapeModel> shapeModels) {
        for (ShapeModel model : shapeModels) {
            for (int i = 0; i < shapes.size(); i++) {
                // Every drawn shape with the same id is replaced in place, keeping its draw order;
                // an id not drawn is not added.
                if (shapes.get(i).id.equals(model.id)) shapes.set(i, model);
            }
        }
        invalidate();
    }

    @Override
    public void onShapeDelete(List<String> shapeIds) {
        for (Iterator<ShapeModel> it = shapes.iterator(); it.hasNext(); ) {
            // Removing through the iterator avoids a ConcurrentModificationException during the
            // loop.
            if (shapeIds.contains(it.next().id)) it.remove();
        }
        invalidate();
    }

    @Override
    public void onShapeClear() {
        shapes.clear();
        invalidate();
    }

    @Override
    public void onShapeAppend(List<ShapeModel> shapeModels) {
        onShapeAdd(shapeModels);
    }

    /** The shapes drawn now. */
    public List<ShapeModel> getShapes() {
        // A copy, so a caller cannot change the drawn list.
        return new ArrayList<>(shapes);
    }

    @Override
    public void destroy() {
        if (shapeVM != null) {
            shapeVM.destroy();
            // Nulled so later onShapeChanged and requestPageAllShapes calls do nothing.
            shapeVM = null;
        }
    }

    @Override
    public int getCurrentWidth() {
        return currentWidth;
    }

    @Override
    public int getCurrentHeight() {
        return currentHeight;
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    @Override
    public void resetDisplayRec(int currentWidth, int currentHeight) {
        this.currentWidth = currentWidth;
        this.currentHeight = currentHeight;
        // Redraws, since the shapes are sized to these values in dispatchDraw.
        invalidate();
    }

    @Override
    public void setDoubleTapScaleEnable(boolean isDoubleTapScaleEnable) {
        doubleTapScaleEnable = isDoubleTapScaleEnable;
    }

    public void setPPTShowWay(PBConstants.LPPPTShowWay showWay) {
        this.showWay = showWay;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
    }

    /** Over an animated page the picture is the page's own. */
    void hidePicture() {
        // GONE, so the picture takes no space and is not drawn; the shapes still draw in
        // dispatchDraw.
        pageView.setVisibility(GONE);
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public String getDocId() {
        return docId;
    }

    @Override
    public int getOffsetHeight() {
        // Top margin of the centred content: a 1000-high view with currentHeight 800 gives 100;
        // with currentHeight 0 it gives half the view; odd remainders are dropped by integer
        // division.
        return (getHeight() - currentHeight) / 2;
    }

    @Override
    public int getOffsetWidth() {
        // Same for the left margin: a 1080-wide view with currentWidth 960 gives 60.
        return (getWidth() - currentWidth) / 2;
    }
}
