/*
 * Holds one page's state (identity, content size, shapes, selection and text box) and routes
 * touches by edit mode. Normal-mode touches go to a GestureDetector for taps and to the
 * PhotoViewAttacher for zoom, pan and flings. ShapeMode and SelectMode touches are first mapped
 * through the inverse zoom matrix, then draw or move shapes. Shapes from the room arrive through
 * the onShape methods, which replace, append to or remove entries by id. Local results leave
 * through finishShape and touchEnd, each with view info built from the current display rect.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.photoview.PhotoViewAttacher;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One page of a document or of the whiteboard: the page's picture, zoomed and panned by a
 * PhotoViewAttacher, and the shapes on it. Shapes are kept in the view's coordinates before zoom.
 * In Normal mode a touch zooms, pans, taps or flips pages; in ShapeMode it draws a shape (a tap
 * marks where text goes); in SelectMode it picks and moves shapes. Each change goes to the
 * shape-send listener with where the page is shown.
 */
public class WhiteboardView extends ImageView implements Whiteboard {

    /** Touches on the board in Normal mode: which half, and when they end. */
    public interface OnBoardTouchListener {
        void onBoardTouch(boolean previous, int alpha, boolean hasCover);

        void onTouchEnd();
    }

    /** Where the page's changes go: to the room, for the page the info names. */
    public interface LPShapeSendListener {
        void eraseShape(Shape shape, String docId, int page);

        void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo info);

        void sendShape(Shape shape, LPWhiteboardViewInfo info);

        void sendShapeAppend(Shape shape, LPWhiteboardViewInfo info, int index);

        void shapeUpdate(List<Shape> shapes, LPWhiteboardViewInfo info);
    }

    public interface OnPageSelectedListener {
        /** The page at this index is to be shown, or has been. */
        void onPageSelected(int index, String tag);

        void onPageScrolled();
    }

    public interface OnWindowSizeListener {
        /** The page is shown at a new size, so its shapes must be placed again. */
        void onWindowSizeChange(WhiteboardView whiteboardView);
    }

    /** What the animated PPT page under this board reports. */
    public interface LPAnimPPTRequestListener {
        void onAnimPageChangeEnd(LPAnimPPTPageChangeEndModel model);

        void onAnimPPTLoadError(int code, String message);

        void onH5PageCountChange(String docId, int count);
    }

    public interface OnBitmapShapeListener {
        void onBitmapShapeSelected(Shape shape);
    }

    /** The backup host the page's picture is loaded from; -1 for its own host. */
    public int backupPicHostIndex = -1;
    public boolean isLoadLargePic;
    LPConstants.PPTEditMode pptEditMode = LPConstants.PPTEditMode.Normal;
    /**
     * Draw order: earlier shapes are drawn first, and select searches from the end, so the last
     * one is on top. onShapeAll swaps in a new list, so a list taken from getShapes before that
     * call is no longer the view's.
     */
    List<Shape> shapeList = new ArrayList<>();
    /** The text shape being edited, where new text goes, and the box shown there. */
    Shape textShape;
    /**
     * Where a plain tap in ShapeMode placed the text box; sendDrawTextConfirmed puts new text
     * there. Null when no box is open.
     */
    PointF mTextEditSourcePoint;
    Shape mTextEditBoundary;
    /**
     * The dashed rectangle drawn around the first selected shape; null when nothing is selected.
     */
    Shape mSelectRectBoundaryShape;
    /** Text size, in dp. */
    int mPaintTextSize = 14;
    OnDoubleTapListener onDoubleTapListener;
    OnViewTapListener onViewTapListener;

    private final PhotoViewAttacher attacher;
    private final GestureDetector gestureDetector;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String docId;
    private int index;
    private int pageId;
    private int currentIndex;
    /**
     * gotoNextPage moves on only while currentIndex is below this, so it is the highest index that
     * can be asked for.
     */
    private int maxPage = Integer.MAX_VALUE;
    /**
     * Natural content size, kept so onSizeChanged can refit the same content to a new view size.
     */
    private float contentWidth;
    private float contentHeight;
    private boolean touchAble = true;
    private boolean flipEnable = true;
    private boolean pptAuth;
    private boolean doubleTapScaleEnable = true;
    private boolean isAnimPPT;
    private boolean shouldUseH5TouchEvent;
    private boolean pcBlackboard;
    private boolean showPaintOwner;
    private boolean loading;
    private int shapeColor = Color.RED;
    /**
     * Screen-pixel widths; newShape divides them by the zoom, so a stroke looks equally wide at
     * any zoom.
     */
    private float strokeWidth = 4;
    private float customStrokeWidth = 2;
    private LPConstants.ShapeType customShapeType;
    private LPConstants.LPPPTShowWay showWay;
    /**
     * The shape the current ShapeMode touch is drawing. It joins shapeList only when touchEnd
     * finishes it.
     */
    private Shape drawingShape;
    /**
     * select puts at most one shape here; eraseShapes and touchEnd work on whatever the list
     * holds.
     */
    private final List<Shape> selectedShapes = new ArrayList<>();
    /**
     * Last touch point in unzoomed coordinates; the slop test and SelectMode drags measure from
     * it.
     */
    private PointF lastPoint;
    /**
     * Set once a touch has gone past the slop; touchEnd uses it to tell a stroke or drag from a
     * tap.
     */
    private boolean moved;
    private Target target;
    private LPShapeSendListener shapeSendListener;
    private OnPageSelectedListener onPageSelectedListener;
    private OnWindowSizeListener onWindowSizeListener;
    private OnBoardTouchListener onBoardTouchListener;
    private OnBitmapShapeListener onBitmapShapeListener;
    private LPAnimPPTRequestListener animPPTRequestListener;
    private LPAnimPPTView animRouter;

    public WhiteboardView(Context context) {
        super(context);
        attacher = new PhotoViewAttacher(this);
        attacher.setOnFlingListener((velocityX, velocityY) -> {
            // Flings arrive only at scale 1. A mostly horizontal fling flips pages when flipping
            // and PPT rights are both on: velocityX above 0 goes to the next page, below 0 to the
            // previous one.
            if (flipEnable && pptAuth && Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 0) {
                    gotoNextPage();
                } else {
                    gotoPrevPage();
                }
            }
        });
        // The wrapper below forwards to this handler, and its onDoubleTap result decides whether a
        // double tap zooms.
        WhiteboardDoubleTapListener tapListener = new WhiteboardDoubleTapListener(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When the handler returns false in Normal mode, a double tap toggles zoom around
                // the tap point: above 1 it goes back to 1, otherwise to 2. For example, scale 1.5
                // returns to 1.
                if (!tapListener.onDoubleTap(e) && doubleTapScaleEnable && pptEditMode == LPConstants.PPTEditMode.Normal) {
                    setScale(getScale() > 1 ? 1 : 2, e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return tapListener.onDoubleTapEvent(e);
            }
        });
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(DisplayUtils.dip2px(context, 10));
    }

    //===================== the page =====================

    /** The page shown: a document's page (index), or a whiteboard page (pageId) when docId is "0". */
    public void setIdentity(String docId, int index, int pageId) {
        this.docId = docId;
        this.index = index;
        this.pageId = pageId;
    }

    public String getDocId() {
        return docId;
    }

    /** The page the room keeps this page's shapes under. */
    public int getPage() {
        // Whiteboard pages (docId "0") are keyed by pageId and document pages by index. For
        // example, docId "0", index 3 and pageId 7 give 7, while docId "d" gives 3.
        return "0".equals(docId) ? pageId : index;
    }

    /** Position of the page among the pages of its pager. */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    /** The Glide target loading the page's picture; destroy() cancels it. */
    public void setTarget(Target target) {
        this.target = target;
    }

    public void drawLoading(boolean loading) {
        // onDraw shows the loading dot only while this is true and no drawable is set;
        // setImageBitmap clears it.
        this.loading = loading;
        invalidate();
    }

    /** The natural size of the page's content, before resetDisplayRec fits it into the view. */
    public void setCurrentWidth(int width) {
        // Only stored; the fit is redone at the next resetDisplayRec or size change.
        contentWidth = width;
    }

    public void setCurrentHeight(int height) {
        contentHeight = height;
    }

    /** Fits content of this natural size into the view, unzoomed. */
    public void resetDisplayRec(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        // attacher.update also resets any zoom, so a page shown again starts unzoomed.
        attacher.update(width, height);
    }

    /** The size the page is shown at, and its offset in the view, before zoom. */
    public int getCurrentWidth() {
        // Taken from the unzoomed display rect, so zoom doesn't change these values. With no
        // content size, the rect is the whole view at offset 0.
        return Math.round(attacher.getDisplayRect().width());
    }

    public int getCurrentHeight() {
        return Math.round(attacher.getDisplayRect().height());
    }

    public int getOffsetWidth() {
        return Math.round(attacher.getDisplayRect().left);
    }

    public int getOffsetHeight() {
        return Math.round(attacher.getDisplayRect().top);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A bitmap ends the loading state, so the dot stops being drawn.
        loading = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits before notifying, so the listener, which places shapes again, reads the new
        // display rect.
        attacher.update(contentWidth, contentHeight);
        // A zero width or height is not reported.
        if (w > 0 && h > 0 && onWindowSizeListener != null) {
            onWindowSizeListener.onWindowSizeChange(this);
        }
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // attacher.setScale throws IllegalArgumentException for a scale outside 1 to 3.
        attacher.setScale(scale, focalX, focalY, animate);
        invalidate();
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        attacher.setOnScaleChangedListener(listener);
    }

    /** A size on screen as a size in the page's coordinates before zoom. */
    public PointF transferToScaledPoint(float x, float y) {
        // Divides by the zoom only and ignores pan, so it suits sizes, not positions. For example,
        // 40 px at scale 2 is 20.
        float scale = getScale();
        return new PointF(x / scale, y / scale);
    }

    //===================== settings =====================

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
    }

    public void setPPTAuth(boolean pptAuth) {
        this.pptAuth = pptAuth;
    }

    public void setDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        this.doubleTapScaleEnable = doubleTapScaleEnable;
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        this.showWay = showWay;
    }

    public void setPCBlackboard(boolean pcBlackboard) {
        this.pcBlackboard = pcBlackboard;
    }

    public void setShowPaintOwnerEnable(boolean showPaintOwner) {
        this.showPaintOwner = showPaintOwner;
        invalidate();
    }

    public void setAnimPPT(boolean isAnimPPT) {
        this.isAnimPPT = isAnimPPT;
    }

    /** With true, Normal-mode touches go through to the animated PPT page under the board. */
    public void setShouldUserH5TouchEvent(boolean shouldUseH5TouchEvent) {
        this.shouldUseH5TouchEvent = shouldUseH5TouchEvent;
    }

    public void setShapeColor(int color) {
        shapeColor = color;
    }

    /** Width of freehand strokes, and of the graph shapes (0 draws them dotted). */
    public void setShapeStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setCustomShapeStrokeWidth(float width) {
        // Width for non-freehand shapes. At 0, newShape draws them 2 wide with dash type 1.
        customStrokeWidth = width;
    }

    /** The shape a touch draws in ShapeMode; null draws freehand. */
    public void setCustomShapeType(LPConstants.ShapeType type) {
        customShapeType = type;
    }

    public void setPaintTextSize(int textSize) {
        mPaintTextSize = textSize;
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        // Ends the touch in progress under the old mode first, so a stroke being drawn is sent and
        // moved shapes are reported. A null mode means Normal.
        touchEnd(null);
        pptEditMode = mode == null ? LPConstants.PPTEditMode.Normal : mode;
        selectedShapes.clear();
        mSelectRectBoundaryShape = null;
        invalidate();
    }

    //===================== listeners =====================

    public void setShapeSendListener(LPShapeSendListener listener) {
        shapeSendListener = listener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    public void setOnWindowSizeListener(OnWindowSizeListener listener) {
        onWindowSizeListener = listener;
    }

    public void setOnBoardTouchListener(OnBoardTouchListener listener) {
        onBoardTouchListener = listener;
    }

    public void setOnBitmapShapeListener(OnBitmapShapeListener listener) {
        onBitmapShapeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
    }

    public void setLpAnimPPTRequestListener(LPAnimPPTRequestListener listener) {
        animPPTRequestListener = listener;
    }

    /** The animated PPT page this board pages through. */
    public void setLPAnimRouterListener(LPAnimPPTView animPPTView) {
        animRouter = animPPTView;
    }

    //===================== the animated PPT page's reports =====================

    /** The page has turned: the old page's shapes go. */
    public void onAnimPageChangeEnd(LPAnimPPTPageChangeEndModel model) {
        // Shapes are cleared before the listener hears, so anything it adds lands on an empty
        // page.
        onShapeClear();
        if (animPPTRequestListener != null) {
            animPPTRequestListener.onAnimPageChangeEnd(model);
        }
    }

    public void onAnimPPTLoadError(int code, String message) {
        if (animPPTRequestListener != null) {
            animPPTRequestListener.onAnimPPTLoadError(code, message);
        }
    }

    public void onH5PageCountChange(String docId, int count) {
        if (animPPTRequestListener != null) {
            animPPTRequestListener.onH5PageCountChange(docId, count);
        }
    }

    //===================== paging =====================

    public void gotoNextPage() {
        if (isAnimPPT) {
            // Animated pages turn inside the animated view; with no router set, nothing happens.
            if (animRouter != null) {
                animRouter.nextPage();
            }
        } else if (onPageSelectedListener != null && currentIndex < maxPage) {
            onPageSelectedListener.onPageSelected(currentIndex + 1, "");
        }
    }

    public void gotoPrevPage() {
        if (isAnimPPT) {
            if (animRouter != null) {
                animRouter.prevPage();
            }
        } else if (onPageSelectedListener != null && currentIndex > 0) {
            onPageSelectedListener.onPageSelected(currentIndex - 1, "");
        }
    }

    //===================== shapes from the room =====================

    public void onShapeAll(List<Shape> shapes) {
        // A fresh list rather than the caller's, with null entries dropped. The selection is
        // cleared because its shapes may be gone.
        shapeList = new ArrayList<>();
        for (Shape shape : shapes) {
            if (shape != null) {
                shapeList.add(shape);
            }
        }
        selectedShapes.clear();
        mSelectRectBoundaryShape = null;
        invalidate();
    }

    /** Adds a shape, or puts it in place of the shape of the same id. */
    public void onShapeAdd(Shape shape) {
        if (shape == null) {
            return;
        }
        // A known id is replaced in place, keeping the shape's layer; a new id goes on top.
        int at = indexOf(shape.id);
        if (at >= 0) {
            shapeList.set(at, shape);
        } else {
            shapeList.add(shape);
        }
        invalidate();
    }

    /** Adds the piece's points to the stroke of the same id, or the piece as a new stroke. */
    public void onShapeAppend(DoodleShape shape, boolean smooth) {
        if (shape == null) {
            return;
        }
        int at = indexOf(shape.id);
        // The stored stroke's points are extended in place. A piece whose id is unknown, or names
        // a non-freehand shape, is added as a new stroke.
        if (at >= 0 && shapeList.get(at) instanceof DoodleShape) {
            ((DoodleShape) shapeList.get(at)).appendPoints(shape.getPoints());
            ((DoodleShape) shapeList.get(at)).smooth = smooth;
        } else {
            shape.smooth = smooth;
            shapeList.add(shape);
        }
        invalidate();
    }

    public void onShapesUpdate(List<Shape> shapes) {
        for (Shape shape : shapes) {
            onShapeAdd(shape);
        }
    }

    @Override
    public void onShapeDelete(String shapeId) {
        int at = indexOf(shapeId);
        if (at >= 0) {
            // remove(int) returns the removed shape, so it leaves the selection too and the
            // boundary is rebuilt.
            selectedShapes.remove(shapeList.remove(at));
            updateSelectBoundary();
            invalidate();
        }
    }

    public void onShapeClear() {
        shapeList.clear();
        selectedShapes.clear();
        mSelectRectBoundaryShape = null;
        invalidate();
    }

    /** The page's shapes, bottom layer first. */
    public List<Shape> getShapes() {
        return shapeList;
    }

    private int indexOf(String shapeId) {
        for (int i = 0; i < shapeList.size(); i++) {
            // Shapes without an id never match, and a null shapeId matches none.
            if (shapeList.get(i).id != null && shapeList.get(i).id.equals(shapeId)) {
                return i;
            }
        }
        return -1;
    }

    //===================== editing =====================

    /** Removes the selected shapes and gives their ids, comma-separated; "" when none is selected. */
    public String eraseShapes() {
        StringBuilder ids = new StringBuilder();
        // No listener is told here; the ids are returned instead.
        for (Shape shape : selectedShapes) {
            shapeList.remove(shape);
            ids.append(ids.length() == 0 ? "" : ",").append(shape.id);
        }
        selectedShapes.clear();
        mSelectRectBoundaryShape = null;
        invalidate();
        return ids.toString();
    }

    /**
     * Puts the confirmed text in the text shape being edited, or as a new text shape where a tap
     * marked; with neither, or with no text, nothing changes.
     */
    public void sendDrawTextConfirmed(String text, String extra) {
        if (TextUtils.isEmpty(text) || (!(textShape instanceof TextShape) && mTextEditSourcePoint == null)) {
            return;
        }
        // An edited text shape is sent as an update with dash type 0. New text goes through
        // finishShape, so it gets a fresh id and is sent as a new shape.
        if (textShape instanceof TextShape) {
            ((TextShape) textShape).setText(text);
            if (shapeSendListener != null) {
                List<Shape> edited = new ArrayList<>();
                edited.add(textShape);
                shapeSendListener.shapeUpdate(edited, info(0));
            }
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(shapeColor);
            TextShape shape = new TextShape(paint, 0);
            // Size in dp is turned to pixels, then divided by the zoom. For example, if dip2px
            // gives 42, zoom 2 stores 21.
            shape.getPaint().setTextSize(DisplayUtils.dip2px(getContext(), mPaintTextSize) / getScale());
            shape.setTextStyle(ShapeUtils.isFontWeight, ShapeUtils.isFontItalic);
            shape.setSourcePoint(mTextEditSourcePoint);
            shape.setText(text);
            finishShape(shape);
        }
        // Closes the box in both cases, so the next tap starts fresh.
        invalidateTextBoundary();
    }

    /** Drops the text box and the text being edited. */
    public void invalidateTextBoundary() {
        textShape = null;
        mTextEditSourcePoint = null;
        mTextEditBoundary = null;
        invalidate();
    }

    /** Ends the touch in progress: a stroke drawn is sent, moved shapes are sent. */
    public void touchEnd(MotionEvent event) {
        if (pptEditMode == LPConstants.PPTEditMode.SelectMode) {
            // In SelectMode, a drag sends all moved shapes as one update; a tap without motion
            // sends nothing.
            if (moved && !selectedShapes.isEmpty() && shapeSendListener != null) {
                shapeSendListener.shapeUpdate(new ArrayList<>(selectedShapes), info(0));
            }
        } else if (drawingShape != null) {
            // A drawn stroke is finished and sent. A touch that never moved is a tap and opens a
            // text box at its start point, unless the event is null (a forced end).
            if (moved) {
                finishShape(drawingShape);
            } else if (event != null) {
                startTextEdit(drawingShape.getSourcePoint());
            }
        }
        // Reset in every mode, so the next ACTION_DOWN starts clean.
        drawingShape = null;
        moved = false;
        invalidate();
    }

    private void finishShape(Shape shape) {
        // The random UUID is the id the room knows the shape by; later replace, append and delete
        // calls match on it.
        shape.id = UUID.randomUUID().toString();
        shapeList.add(shape);
        if (shapeSendListener != null) {
            shapeSendListener.sendShape(shape, info(shape.getDashType()));
        }
    }

    private void startTextEdit(PointF point) {
        // A fresh box means no existing text shape is being edited.
        textShape = null;
        mTextEditSourcePoint = point;
        mTextEditBoundary = ShapeUtils.createShape(LPConstants.ShapeType.Rect, ShapeUtils.getTextEditPaint(), 0);
        mTextEditBoundary.setSourcePoint(point);
        int textHeight = DisplayUtils.dip2px(getContext(), mPaintTextSize);
        // The box is four text heights wide and one high on screen, converted to unzoomed units.
        // For example, 40 px text at zoom 2 gives 80 by 20.
        PointF size = transferToScaledPoint(textHeight * 4, textHeight);
        mTextEditBoundary.appendPoint(new PointF(point.x + size.x, point.y + size.y));
    }

    private Shape newShape() {
        // No chosen type means freehand.
        LPConstants.ShapeType type = customShapeType == null ? LPConstants.ShapeType.Doodle : customShapeType;
        boolean doodle = type == LPConstants.ShapeType.Doodle;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(shapeColor);
        // Widths are divided by the zoom: stroke 4 at zoom 2 is stored as 2. A custom width of 0
        // gives width 2 and dash type 1.
        paint.setStrokeWidth((doodle ? strokeWidth : (customStrokeWidth == 0 ? 2 : customStrokeWidth)) / getScale());
        return ShapeUtils.createShape(type, paint, !doodle && customStrokeWidth == 0 ? 1 : 0);
    }

    /** Selects the topmost shape at the point, or nothing. */
    private void select(PointF point) {
        selectedShapes.clear();
        // Searching from the end picks the topmost shape. Both the coarse bounds test and the
        // precise hit test must pass.
        for (int i = shapeList.size() - 1; i >= 0; i--) {
            Shape shape = shapeList.get(i);
            if (shape.isInBoundary(point.x, point.y) && shape.isTouchShape(point.x, point.y)) {
                selectedShapes.add(shape);
                // A bitmap shape also notifies its listener as soon as it is picked.
                if (shape instanceof BitmapShape && onBitmapShapeListener != null) {
                    onBitmapShapeListener.onBitmapShapeSelected(shape);
                }
                break;
            }
        }
        updateSelectBoundary();
    }

    private void updateSelectBoundary() {
        if (selectedShapes.isEmpty()) {
            mSelectRectBoundaryShape = null;
            return;
        }
        // Only the first selected shape's bounds are outlined.
        RectF bounds = selectedShapes.get(0).getBounds();
        mSelectRectBoundaryShape = ShapeUtils.createShape(LPConstants.ShapeType.Rect, ShapeUtils.getTextEditPaint(), 0);
        mSelectRectBoundaryShape.setSourcePoint(new PointF(bounds.left, bounds.top));
        mSelectRectBoundaryShape.appendPoint(new PointF(bounds.right, bounds.bottom));
    }

    /** Where the page is shown, for the shapes sent from it. */
    private LPWhiteboardViewInfo info(int dashType) {
        // The unzoomed display rect, so receivers can turn points into fractions of the page. For
        // example, a 1000-wide page at left 140 sends width 1000 and offsetWidth 140.
        RectF rect = attacher.getDisplayRect();
        LPWhiteboardViewInfo info = new LPWhiteboardViewInfo();
        info.docId = docId;
        info.page = getPage();
        info.width = Math.round(rect.width());
        info.height = Math.round(rect.height());
        info.offsetWidth = Math.round(rect.left);
        info.offsetHeight = Math.round(rect.top);
        info.dashType = dashType;
        return info;
    }

    //===================== touch and drawing =====================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the views behind or to the parent.
        if (!touchAble) {
            return false;
        }
        int action = event.getActionMasked();
        if (pptEditMode == LPConstants.PPTEditMode.Normal) {
            // Returning false lets the touch pass to the animated page under the board.
            if (shouldUseH5TouchEvent) {
                return false;
            }
            if (onBoardTouchListener != null) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    onBoardTouchListener.onTouchEnd();
                } else {
                    // previous is true when the touch is left of centre.
                    onBoardTouchListener.onBoardTouch(event.getX() < getWidth() / 2f, 255, false);
                }
            }
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                // When zoomed in, the parent is kept from taking the gesture, so drags pan the
                // page. At scale 1 it may still take swipes to flip pages.
                getParent().requestDisallowInterceptTouchEvent(getScale() > 1);
            }
            // Both detectors see every event: the GestureDetector reports taps, and the attacher
            // handles pinch, drag and fling.
            gestureDetector.onTouchEvent(event);
            attacher.onTouchEvent(event);
            return true;
        }
        if (getParent() != null) {
            // Drawing and selecting always keep the parent from intercepting, so a stroke never
            // turns into a page swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (pptEditMode == LPConstants.PPTEditMode.SelectMode) {
            // Only SelectMode feeds the tap detector; in ShapeMode, touchEnd decides what a tap
            // does.
            gestureDetector.onTouchEvent(event);
        }
        Matrix inverse = new Matrix();
        // Points are mapped back through the inverse zoom, so shapes are stored unzoomed. At zoom
        // 2 with no pan, a touch at (200, 100) becomes (100, 50).
        attacher.getSuppMatrix().invert(inverse);
        float[] xy = {event.getX(), event.getY()};
        inverse.mapPoints(xy);
        PointF point = new PointF(xy[0], xy[1]);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastPoint = point;
                if (pptEditMode == LPConstants.PPTEditMode.SelectMode) {
                    select(point);
                } else {
                    drawingShape = newShape();
                    drawingShape.setSourcePoint(point);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A slop of 4 unzoomed units applies before the first counted move, so a shaky tap
                // stays a tap. After that, every move counts.
                if (lastPoint == null || (!moved && Math.hypot(point.x - lastPoint.x, point.y - lastPoint.y) < 4)) {
                    break;
                }
                moved = true;
                if (pptEditMode == LPConstants.PPTEditMode.SelectMode) {
                    for (Shape shape : selectedShapes) {
                        // Each step shifts by the distance since the last move, which is why
                        // lastPoint is advanced afterwards.
                        shape.moveBy(point.x - lastPoint.x, point.y - lastPoint.y);
                    }
                    updateSelectBoundary();
                    lastPoint = point;
                } else if (drawingShape != null) {
                    // In ShapeMode lastPoint stays at the down point and serves only the slop
                    // test.
                    drawingShape.appendPoint(point);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEnd(event);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The loading dot appears only while no picture is set.
        if (loading && getDrawable() == null) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, DisplayUtils.dip2px(getContext(), 6), labelPaint);
        }
        // Shapes are drawn through the zoom matrix alone, since the base fit is already part of
        // their stored coordinates.
        Matrix matrix = attacher.getSuppMatrix();
        for (Shape shape : shapeList) {
            shape.onDraw(canvas, matrix);
            if (showPaintOwner && !TextUtils.isEmpty(shape.owner) && shape.getSourcePoint() != null) {
                float[] xy = {shape.getSourcePoint().x, shape.getSourcePoint().y};
                matrix.mapPoints(xy);
                // The owner name sits 4 px above the shape's start point on screen.
                canvas.drawText(shape.owner, xy[0], xy[1] - 4, labelPaint);
            }
        }
        // Drawn last, so the stroke in progress and the dashed boxes sit above every shape.
        for (Shape shape : new Shape[]{drawingShape, mTextEditBoundary, mSelectRectBoundaryShape}) {
            if (shape != null) {
                shape.onDraw(canvas, matrix);
            }
        }
    }

    /** Cancels the picture's load and drops the picture and shapes, ready to show another page. */
    @Override
    public void destroy() {
        if (target != null) {
            // Clearing the target cancels its load, so a late result doesn't land on the reused
            // view.
            Glide.with(getContext().getApplicationContext()).clear(target);
            target = null;
        }
        setImageDrawable(null);
        contentWidth = 0;
        contentHeight = 0;
        // Size 0 resets both the fit and the zoom, so the view starts unzoomed with the whole view
        // as its display rect.
        attacher.update(0, 0);
        backupPicHostIndex = -1;
        isLoadLargePic = false;
        // A stroke in progress is dropped without being sent, and the text box is closed below.
        drawingShape = null;
        onShapeClear();
        invalidateTextBoundary();
    }
}
