package com.baijiayun.livecore.ppt.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Zoom and pan of a page in an ImageView. The base matrix fits the page's content into the view,
 * centred; the zoom matrix, which pinches and drags change, is applied after it. A page without
 * content fills the view.
 */
public class PhotoViewAttacher implements DragListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /** A fling on a page that is not zoomed in. */
    public interface OnFlingListener {
        void onFling(float velocityX, float velocityY);
    }

    private final ImageView imageView;
    private final DragGestureDetector dragDetector;
    private final Matrix baseMatrix = new Matrix();
    /**
     * After setScale or a pinch, its scale stays within MIN_SCALE and MAX_SCALE.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float contentWidth;
    private float contentHeight;
    private boolean zoomable = true;
    private OnScaleChangedListener scaleChangedListener;
    private OnFlingListener flingListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Only the MATRIX scale type draws with setImageMatrix; other scale types ignore it.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        dragDetector = new DragGestureDetector(imageView.getContext(), this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return dragDetector.onTouchEvent(event);
    }

    /** Fits content of this size into the view again, unzoomed; call it when either size changes. */
    public void update(float contentWidth, float contentHeight) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        baseMatrix.reset();
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        if (contentWidth > 0 && contentHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // For example, a 1000x600 view and 800x800 content give min(1.25, 0.75) = 0.75. The
            // content then shows at 600x600, offset by (200, 0).
            float scale = Math.min(viewWidth / contentWidth, viewHeight / contentHeight);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - contentWidth * scale) / 2, (viewHeight - contentHeight * scale) / 2);
        }
        // The zoom and pan are dropped, so the new fit starts unzoomed.
        suppMatrix.reset();
        apply();
    }

    /** Where the content is shown when not zoomed, in view coordinates. */
    public RectF getDisplayRect() {
        // Without content the base matrix is the identity, so the view's own rect is returned
        // unmapped.
        RectF rect = contentWidth > 0 && contentHeight > 0
                ? new RectF(0, 0, contentWidth, contentHeight) : new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        if (contentWidth > 0 && contentHeight > 0) {
            baseMatrix.mapRect(rect);
        }
        return rect;
    }

    /** The zoom and pan, from the unzoomed view to what is on screen. */
    public Matrix getSuppMatrix() {
        return suppMatrix;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // The zoom matrix is only ever scaled uniformly, so its X scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < MIN_SCALE || scale > MAX_SCALE) {
            throw new IllegalArgumentException("Scale must be within " + MIN_SCALE + " and " + MAX_SCALE);
        }
        suppMatrix.setScale(scale, scale, focalX, focalY);
        checkBounds();
        apply();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            suppMatrix.reset();
            apply();
        }
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        scaleChangedListener = listener;
    }

    public void setOnFlingListener(OnFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // At scale 1 any pan would leave a gap, and checkBounds would pull it straight back.
        if (!zoomable || dragDetector.isScaling() || getScale() <= MIN_SCALE) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkBounds();
        apply();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Flings while zoomed in are dropped.
        if (flingListener != null && getScale() <= MIN_SCALE) {
            flingListener.onFling(velocityX, velocityY);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (!zoomable) {
            return;
        }
        float scale = getScale();
        // For example, scale 2.8 and factor 1.2 give 3.36, clamped to 3, so the step is 3 / 2.8,
        // about 1.07.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        // At a limit the step is dropped and the listener is not told.
        if (target == scale) {
            return;
        }
        // The relative factor target / scale lands the zoom exactly on target.
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        checkBounds();
        apply();
        if (scaleChangedListener != null) {
            scaleChangedListener.onScaleChange(scaleFactor, focusX, focusY);
        }
    }

    /** Keeps the zoomed view covering the view: no gap at an edge the content reaches past. */
    private void checkBounds() {
        RectF rect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        suppMatrix.mapRect(rect);
        // A left edge inside the view is pulled to 0, otherwise a right edge short of the width is
        // pulled out. With width 1000, a rect from 100 to 2100 gets dx = -100.
        float dx = rect.left > 0 ? -rect.left : (rect.right < imageView.getWidth() ? imageView.getWidth() - rect.right : 0);
        float dy = rect.top > 0 ? -rect.top : (rect.bottom < imageView.getHeight() ? imageView.getHeight() - rect.bottom : 0);
        suppMatrix.postTranslate(dx, dy);
    }

    private void apply() {
        // Base first, zoom after, so the zoom works in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        imageView.invalidate();
    }
}
