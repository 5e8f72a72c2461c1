package com.baijiayun.groupclassui.window.blackboard;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Blackboard page of the whiteboard. It always uses docId "0" and page 0, and it keeps the bitmap
 * shapes in bitmapShapes so other windows can read them through the router.
 */
public class BlackImageWindow implements ShapePaint.IShapePaintListener {

    WhiteboardView whiteboardView;
    List<Shape> bitmapShapes = new ArrayList<>();
    ShapeVM shapeVM;
    private Disposable paintAuthDisposable;
    private ShapePaint shapePaint;
    private BlackboardScrollView scrollView;
    IRouter iRouter;
    private ShapeVM.LPShapeReceiverListener lpShapeReceiverListener;
    /** The picture selected on this blackboard, and its bounds when selected (scale 1). */
    private Shape selectedBitmapShape;
    private RectF selectedBitmapBounds;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LaserShapeLayer laserShapeLayer;

    public BlackImageWindow(Context context) {
        this.scrollView = onCreateView(context);
        if (context instanceof GroupClassActivity) {
            iRouter = ((GroupClassActivity) context).getRouter();
            // Publishes the list instance itself, not a copy. Later changes to bitmapShapes are
            // seen by subscribers, and BitmapShapeTarget re-emits the same list after each image
            // loads.
            iRouter.<List<Shape>>getSubjectByKey(EventKey.BitmapShapeList).onNext(bitmapShapes);
        }
    }

    private BlackboardScrollView onCreateView(Context context) {
        BlackboardScrollView blackboardScrollView = new BlackboardScrollView(context);
        //确定全屏
        blackboardScrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blackboardScrollView.setFillViewport(true);
        //禁用滚动时的边际阴影和背景
        blackboardScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        blackboardScrollView.setSmoothScrollingEnabled(true);

        whiteboardView = new WhiteboardView(context);
        whiteboardView.onShapeClear();
        whiteboardView.setZoomable(false);
        whiteboardView.setPCBlackboard(true);
        whiteboardView.setAdjustViewBounds(true);
        whiteboardView.setShowPaintOwnerEnable(true);
        // The lambda reads iRouter when it fires, not when it is built. A bitmap tap after
        // onDestroy, or on a non-GroupClassActivity context, would hit a null router.
        whiteboardView.setOnBitmapShapeListener(shape -> iRouter.getSubjectByKey(EventKey.BitmapShapeSelected).onNext(shape));
        whiteboardView.setOnDoubleTapListener(new DoubleTapListener(this));
        whiteboardView.setShapeSendListener(new ShapeSendListener(this));
        LinearLayout wrapView = new LinearLayout(context);
        // The ScrollView gets a single child, wrapView. getScrollViewHeight relies on its last
        // child being this wrapper.
        blackboardScrollView.addView(wrapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrapView.addView(whiteboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blackboardScrollView.setScrollViewListener(new ScrollPositionListener(this));
        return blackboardScrollView;
    }

    /**
     * 删除黑板图片
     *
     * @param shapeId 图形 id
     */
    public void eraseBitmapShape(String shapeId) {
        if (!TextUtils.isEmpty(shapeId) && shapeVM != null) {
            // Erases on the blackboard document "0", page 0. An empty id or a call before
            // initListener does nothing.
            shapeVM.eraseShapes("0", 0, shapeId);
        }
    }

    /**
     * erase the shapes returned by the whiteboard view
     */
    public void eraseShapes() {
        // The ids come back as one string and are sent unchanged. An empty result means there is
        // nothing to erase and nothing is sent.
        String shapeIds = whiteboardView.eraseShapes();
        if (TextUtils.isEmpty(shapeIds)) return;
        shapeVM.eraseShapes("0", 0, shapeIds);
    }

    public View getView() {
        return scrollView;
    }

    public WhiteboardView getWhiteboardView() {
        return whiteboardView;
    }

    /** The laser pointer over the blackboard, drawn while the toolbar's laser is on. */
    public void setLaserShapeLayer(LaserShapeLayer laserShapeLayer) {
        this.laserShapeLayer = laserShapeLayer;
    }

    /**
     * 初始化链接，监听器
     */
    public void initListener() {
        // shapeVM and the receiver are made once. Calling this again must not register a second
        // receiver or repeat the full-page request.
        if (lpShapeReceiverListener != null) {
            //避免重复绑定监听器
            return;
        }
        // Only teachers can scroll the blackboard. Once set, forbidScroll is never cleared.
        if (iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
            scrollView.setForbidScroll();
        }
        lpShapeReceiverListener = new ShapeReceiver(this);
        shapeVM = iRouter.getLiveRoom().newShapeVM(lpShapeReceiverListener);
        // Asks for every shape on page 0 and receives them in ShapeReceiver.drawAllShape.
        shapeVM.requestPageAllShape("0", 0);
        // Teachers and assistants can always draw. Everyone else starts unable to draw and follows
        // the drawing-auth stream.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            whiteboardView.setTouchAble(false);
            paintAuthDisposable = iRouter.getLiveRoom().getSpeakQueueVM().getPublishSubjectOfStudentDrawingAuth()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(allow -> {
                        whiteboardView.setTouchAble(allow);
                        if (!allow) {
                            // Ends any stroke in progress when permission is revoked, so a
                            // half-drawn shape does not stay open.
                            whiteboardView.touchEnd(null);
                        }
                    });
        }
        // Students' blackboards scroll where the teacher's stops (ScrollPositionListener), also
        // to the last position when they come in.
        if (iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
            disposables.add(iRouter.getLiveRoom().getObservableOfBroadcast()
                    .mergeWith(iRouter.getLiveRoom().getObservableOfBroadcastCache())
                    .filter(kv -> ScrollPositionListener.KEY.equals(kv.key) && kv.value != null && !kv.value.isJsonNull())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(kv -> scrollTo(kv.value.getAsFloat())));
            iRouter.getLiveRoom().requestBroadcastCache(ScrollPositionListener.KEY);
        }
        // The toolbar's eraser erases the selection; its laser draws the pointer until another tool is picked.
        disposables.add(iRouter.getSubjectByKey(EventKey.EraseShape).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(erase -> eraseShapes()));
        laserShapeLayer.setLiveRoom(iRouter.getLiveRoom());
        disposables.add(iRouter.getSubjectByKey(EventKey.LaserDrawEnable).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(laserShapeLayer::enableDrawLaser));
        // A picture picked (the courseware window, the toolbar's upload) goes on the blackboard.
        disposables.add(iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).ofType(LPUploadDocModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addBitmapShape));
        // The picture settings act on the picture selected here.
        disposables.add(iRouter.getSubjectByKey(EventKey.BitmapShapeSelected).ofType(Shape.class)
                .subscribe(shape -> {
                    selectedBitmapShape = shape;
                    selectedBitmapBounds = shape.getBounds();
                }));
        disposables.add(iRouter.getSubjectByKey(EventKey.BitmapShapeScale).ofType(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> scaleBitmapShape(progress / 50f)));
        disposables.add(iRouter.getSubjectByKey(EventKey.BitmapShapeLayerSwitch).ofType(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::switchBitmapShapeLayer));
        disposables.add(iRouter.getSubjectByKey(EventKey.BitmapShapeErase).ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(erase -> {
                    if (!isSelectedBitmapShape()) return;
                    eraseBitmapShape(selectedBitmapShape.id);
                    whiteboardView.onShapeDelete(selectedBitmapShape.id);
                    bitmapShapes.remove(selectedBitmapShape);
                    selectedBitmapShape = null;
                }));
    }

    private boolean isSelectedBitmapShape() {
        return selectedBitmapShape != null && bitmapShapes != null && bitmapShapes.contains(selectedBitmapShape);
    }

    /**
     * Puts the picture at the left of the blackboard's visible part, at its width and height; the
     * room gets it once it is sent, this board once it has loaded.
     */
    private void addBitmapShape(LPUploadDocModel model) {
        BitmapShape shape = new BitmapShape(null, 0);
        shape.id = UUID.randomUUID().toString();
        shape.owner = iRouter.getLiveRoom().getCurrentUser().getName();
        shape.setUrl(model.url);
        shape.setWidth(model.width);
        shape.setHeight(model.height);
        shape.setSourcePoint(new PointF(0, scrollView.getScrollY()));
        shape.appendPoint(new PointF(model.width, scrollView.getScrollY() + model.height));
        new ShapeSendListener(this).sendShape(shape, viewInfo());
        bitmapShapes.add(shape);
        Glide.with(whiteboardView.getContext())
                .asBitmap()
                .load(AliCloudImageUtil.getScaledUrl(model.url, "m_lfit", LPConstants.DEFAULT_BITMAP_WIDTH, LPConstants.DEFAULT_BITMAP_HEIGHT))
                .into(new BitmapShapeTarget((ShapeReceiver) lpShapeReceiverListener, shape));
    }

    /** Scales the selected picture from its top left, scale 1 being its size when selected. */
    private void scaleBitmapShape(float scale) {
        if (!isSelectedBitmapShape()) return;
        PointF source = selectedBitmapShape.getSourcePoint();
        selectedBitmapShape.appendPoint(new PointF(source.x + selectedBitmapBounds.width() * scale,
                source.y + selectedBitmapBounds.height() * scale));
        whiteboardView.invalidate();
        new ShapeSendListener(this).shapeUpdate(Collections.singletonList(selectedBitmapShape), viewInfo());
    }

    /**
     * Moves the selected picture a layer up (0), down (1), to the top (2) or the bottom (3). The
     * room keeps a page's shapes in the order they were added, so the shapes above the picture's
     * new layer, and the picture itself when it goes up, are erased and added again in their new
     * order. The others put a picture that comes to them on top once it has loaded, so a picture
     * going down is not sent again.
     */
    private void switchBitmapShapeLayer(int layerSwitch) {
        if (!isSelectedBitmapShape()) return;
        List<Shape> shapes = new ArrayList<>(whiteboardView.getShapes());
        int from = shapes.indexOf(selectedBitmapShape);
        if (from < 0) return;
        int last = shapes.size() - 1;
        int to = layerSwitch == 0 ? Math.min(from + 1, last) : layerSwitch == 1 ? Math.max(from - 1, 0) : layerSwitch == 2 ? last : 0;
        if (to == from) return;
        shapes.remove(from);
        shapes.add(to, selectedBitmapShape);
        whiteboardView.onShapeAll(shapes);
        List<Shape> moved = shapes.subList(to < from ? to + 1 : to, shapes.size());
        StringBuilder ids = new StringBuilder();
        for (Shape shape : moved) {
            ids.append(ids.length() == 0 ? "" : ",").append(shape.id);
        }
        shapeVM.eraseShapes("0", 0, ids.toString());
        for (Shape shape : moved) {
            LPResRoomShapeSingleModel draw = new LPResRoomShapeSingleModel();
            draw.shape = LPShapeConverter.getModelFromShape(shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(),
                    whiteboardView.getOffsetWidth(), whiteboardView.getOffsetHeight(), 1);
            draw.docId = "0";
            draw.page = 0;
            shapeVM.requestShapeAdd(draw, false);
        }
    }

    private LPWhiteboardViewInfo viewInfo() {
        LPWhiteboardViewInfo info = new LPWhiteboardViewInfo();
        info.docId = "0";
        info.offsetWidth = whiteboardView.getOffsetWidth();
        info.offsetHeight = whiteboardView.getOffsetHeight();
        return info;
    }

    /**
     * Order matters. The whiteboard is destroyed before the view model drops the receiver, and the
     * list is cleared before it is set to null. After this, async callbacks that still reach the
     * window find null fields.
     */
    public void onDestroy() {
        scrollView = null;
        iRouter = null;
        if (shapePaint != null) {
            shapePaint.unregisterShapePaintListener(this);
        }

        whiteboardView.destroy();
        whiteboardView = null;
        laserShapeLayer.onDestroy();
        if (shapeVM != null) {
            ((LPShapeViewModel) shapeVM).removeShapeReceiver(lpShapeReceiverListener);
        }
        shapeVM = null;
        lpShapeReceiverListener = null;
        if (bitmapShapes != null) bitmapShapes.clear();
        bitmapShapes = null;
        // Disposed last. A permission event that arrives between the nulling above and this line
        // could still touch the nulled whiteboardView.
        LPRxUtils.dispose(paintAuthDisposable);
        disposables.dispose();
    }

    /**
     * Callback method to be invoked when send the text confirmed.
     *
     * @param shapeText String
     * @param docId     String
     */
    @Override
    public void onSendDrawTextConfirmed(String shapeText, String docId) {
        whiteboardView.sendDrawTextConfirmed(shapeText, docId);
    }

    /**
     * Callback method to be invoked when shape color changed.
     *
     * @param shapeColor int
     */
    @Override
    public void onShapeColorChange(int shapeColor) {
        whiteboardView.setShapeColor(shapeColor);
    }

    /**
     * Callback method to be invoked when shape custom stroke width changed.
     *
     * @param customShapeStrokeWidth float
     */
    @Override
    public void onShapeCustomStrokeWidthChange(float customShapeStrokeWidth) {
        whiteboardView.setCustomShapeStrokeWidth(customShapeStrokeWidth);
    }

    /**
     * Callback method to be invoked when shape freehand stroke width changed.
     *
     * @param strokeWidth float
     */
    @Override
    public void onShapeDoodleStrokeWidthChange(float strokeWidth) {
        whiteboardView.setShapeStrokeWidth(strokeWidth);
    }

    /**
     * Callback method to be invoked when shape edit mode changed.
     *
     * @param pptEditMode PPTEditMode
     */
    @Override
    public void onShapeEditModeChange(LPConstants.PPTEditMode pptEditMode) {
        whiteboardView.setPPTEditMode(pptEditMode);
        laserShapeLayer.enableDrawLaser(false);
    }

    /**
     * Callback method to be invoked when shape text size changed.
     *
     * @param textSize int
     */
    @Override
    public void onShapeTextSizeChange(int textSize) {
        whiteboardView.setPaintTextSize(textSize);
    }

    /**
     * Callback method to be invoked when shape type changed.
     *
     * @param shapeType ShapeType
     */
    @Override
    public void onShapeTypeChange(LPConstants.ShapeType shapeType) {
        whiteboardView.setCustomShapeType(shapeType);
    }

    /**
     * 根据百分比跳转到指定位置
     *
     * @param percent 0-1
     */
    public void scrollTo(float percent) {
        // percent runs from 0 to 1 over the scrollable range. For example, 0.5 with a range of 800
        // px scrolls to y = 400.
        scrollView.smoothScrollTo(0, Math.round(percent * scrollView.getScrollViewHeight()));
    }

    public void setShapePaint(ShapePaint shapePaint) {
        this.shapePaint = shapePaint;
        // Registers at once. onDestroy unregisters only the most recent shapePaint.
        this.shapePaint.registerShapePaintListener(this);
    }
}
