/*
 * Passes each pinch step from the platform's ScaleGestureDetector to the listener held by a
 * DragGestureDetector, skipping any step whose factor is not a finite number.
 */
package com.baijiayun.livecore.ppt.photoview;

import android.view.ScaleGestureDetector;

/** Hands each pinch step of a finite factor to the detector's listener. */
class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final DragGestureDetector detector;

    ScaleGestureListener(DragGestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        float scaleFactor = scaleDetector.getScaleFactor();
        // A NaN or infinite factor would spread into the zoom matrix. Returning false leaves the
        // step unconsumed, so the platform detector keeps measuring from the previous span.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        detector.listener.onScale(scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        // Returning true lets the detector go on to report onScale steps for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
    }
}
