/*
 * Keeps every point of a freehand stroke and draws them all as one stroked path with round caps
 * and joins. It overrides the base appendPoint, which keeps at most two points. A touch counts
 * when it lies within the slop of any segment between successive points.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/** A freehand stroke through all its points; a smooth one is drawn with curves between them. */
public class DoodleShape extends Shape {
    public boolean smooth;

    public DoodleShape(Paint paint, int dashType) {
        super(paint, dashType);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public String getType() {
        return "Doodle";
    }

    @Override
    public void appendPoint(PointF point) {
        // The point is copied, so when the caller later changes its own PointF the stroke does not
        // move.
        points.add(new PointF(point.x, point.y));
    }

    /** Adds the points of another piece of the same stroke. */
    public void appendPoints(List<PointF> more) {
        for (PointF point : more) {
            appendPoint(point);
        }
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        for (int i = 1; i < points.size(); i++) {
            if (distanceToSegment(x, y, points.get(i - 1), points.get(i)) <= TOUCH_SLOP) {
                return true;
            }
        }
        // A stroke of one point is tested as a zero-length segment, which is the plain distance to
        // that point. An empty stroke skips the loop and fails this test, so it returns false.
        return points.size() == 1 && distanceToSegment(x, y, points.get(0), points.get(0)) <= TOUCH_SLOP;
    }

    @Override
    protected void draw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            PointF previous = points.get(i - 1);
            PointF point = points.get(i);
            if (smooth) {
                // The previous point is the control point and the midpoint is the end. For
                // example, previous (0,0) and point (10,4) give a curve ending at (5,2), so the
                // drawn path stops at the midpoint of its last two points.
                path.quadTo(previous.x, previous.y, (previous.x + point.x) / 2, (previous.y + point.y) / 2);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
