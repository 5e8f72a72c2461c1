/*
 * Draws a laser pointer dot over the page and keeps it in step with the room. When drawing is
 * enabled, touches move the local dot 30dp above the finger and send its position on every fifth
 * move and on release; the dot is hidden five seconds after release. Updates from others arrive
 * through LaserShapeReceiver, which replaces laserShape and hides it after three seconds. Both
 * paths share the timer field, so a new touch or update cancels the pending hide. setLiveRoom must
 * be called before touches are handled, and onDestroy disposes the timer.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class LaserShapeLayer extends FrameLayout {
    /**
     * This is the dot currently drawn. LaserShapeReceiver swaps it out, and the timer consumers
     * hide it by setting it invalid.
     */
    LaserShape laserShape = new LaserShape(null);
    private boolean isEnableDrawLaser = false;
    private ShapeVM.LPShapeReceiverListener lpShapeReceiverListener;
    /**
     * Sent with every update; stays "0" and page 0 until setDocInfo is called.
     */
    private String docId = "0";
    private int page = 0;
    /**
     * Counts ACTION_MOVE events since the last release, so updates sent to the room can be
     * throttled.
     */
    private int moveNum = 0;
    /**
     * The single pending hide timer, shared by local touches and remote updates; each path
     * disposes it before starting a new one.
     */
    Disposable timer;

    OnChangeLaserShapeListener onChangeLaserShapeListener;
    private ShapeVM shapeVM;

    public LaserShapeLayer(Context context) {
        this(context, null);
    }

    public LaserShapeLayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaserShapeLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @TargetApi(21)
    public LaserShapeLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDocInfo(String docId, int page) {
        this.docId = docId;
        this.page = page;
    }

    // Draws the laser point 30dp above the touch point.
    private float adjustLaserPosition(float y) {
        return y - DisplayUtils.dip2px(getContext(), 30f);
    }

    /**
     * The same model is reused for every outgoing update, and its fields are overwritten before
     * each send.
     */
    private LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();

    /**
     * setLiveRoom must be called before laser drawing is enabled, since onTouchEvent uses shapeVM
     * without a null check.
     */
    private void onCreateListener(LiveRoom liveRoom) {
        lpShapeReceiverListener = new LaserShapeReceiver(this);
        shapeVM = liveRoom.newShapeVM(lpShapeReceiverListener);
        ((LPShapeViewModel)shapeVM).setLaserShapeListener(lpShapeReceiverListener);
    }

    private void onDrawLaserShape(Canvas canvas) {
        if (laserShape == null || !laserShape.isValid()) {
            return;
        }
        laserShape.onDraw(canvas, getMatrix());
    }

    public void enableDrawLaser(boolean enableDrawLaser) {
        isEnableDrawLaser = enableDrawLaser;
    }

    public void onDestroy() {
        shapeVM = null;
        lpShapeReceiverListener = null;
        LPRxUtils.dispose(timer);
    }

    @Override
    public void onDraw(Canvas canvas) {
        onDrawLaserShape(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With laser drawing off, touches fall through to normal FrameLayout handling.
        if (!isEnableDrawLaser) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Cancels a hide timer left from an earlier release or remote update, so the dot is
            // not hidden in the middle of a gesture.
            LPRxUtils.dispose(timer);
            laserShape.moveShapeTo(event.getX(), adjustLaserPosition(event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveNum += 1;
            laserShape.moveShapeTo(event.getX(), adjustLaserPosition(event.getY()));

            // For example, moves 5, 10 and 15 each send an update, while moves 1 to 4 only redraw
            // locally.
            if (moveNum % 5 == 0) {
                singleModel.docId = docId;
                singleModel.page = page;
                // The shape is converted relative to this view's current width and height before
                // it is sent.
                singleModel.shape = LPShapeConverter.getModelFromShape(laserShape, getWidth(), getHeight(), 0, 0, 1);
                shapeVM.requestShapeLaserUpdate(singleModel);
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release the final position is always sent, whatever the move count is.
            laserShape.moveShapeTo(event.getX(), adjustLaserPosition(event.getY()));
            singleModel.docId = docId;
            singleModel.page = page;
            singleModel.shape = LPShapeConverter.getModelFromShape(laserShape, getWidth(), getHeight(), 0, 0, 1);

            shapeVM.requestShapeLaserUpdate(singleModel);


            // The count is reset so the next gesture throttles from zero.
            moveNum = 0;

            LPRxUtils.dispose(timer);
            // Five seconds after release, LaserHideConsumer hides the dot on the main thread.
            timer = Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LaserHideConsumer(this));
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        if (liveRoom == null) {
            return;
        }
        onCreateListener(liveRoom);
    }

    public void setOnChangeLaserShapeListener(OnChangeLaserShapeListener onChangeLaserShapeListener) {
        this.onChangeLaserShapeListener = onChangeLaserShapeListener;
    }

    public interface OnChangeLaserShapeListener {
        void onLaserShapeInfo(PositionInfo positionInfo);
    }

    public class PositionInfo {
        public int width;
        public int height;
        public int offsetWidth;
        public int offsetHeight;
        public boolean isFull;
    }

     /**
      * Holds size info for the last remote laser update; LaserShapeReceiver creates it lazily.
      */
     PositionInfo mPositionInfo;
}
