package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape on a whiteboard page: its points in the page's view coordinates before zoom, and the
 * paint it is drawn with. The first point is its source point.
 */
public abstract class Shape {
    /** How far from a shape, in pixels, a touch still reaches it. */
    static final float TOUCH_SLOP = 12f;

    public String id;
    /** Name of the user who drew it, shown when the whiteboard shows paint owners. */
    public String owner;
    protected final Paint paint;
    protected final int dashType;
    protected final List<PointF> points = new ArrayList<>();
    /**
     * How many points takeUnsentPoints has already handed out.
     */
    private int sentPointCount;

    /** A dash type other than 0 draws the outline dotted. */
    protected Shape(Paint paint, int dashType) {
        // The paint is copied, so the style and effects set here and in subclasses leave the
        // caller's paint unchanged.
        this.paint = paint == null ? new Paint() : new Paint(paint);
        this.paint.setAntiAlias(true);
        this.dashType = dashType;
        if (dashType != 0) {
            // Dashes are 10 pixels on and 8 off.
            this.paint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0));
        }
    }

    /** The shape's kind as the room names it. */
    public abstract String getType();

    protected abstract void draw(Canvas canvas);

    public Paint getPaint() {
        return paint;
    }

    public int getDashType() {
        return dashType;
    }

    public List<PointF> getPoints() {
        return points;
    }

    /** The points not yet handed out by this call, which marks them handed out. */
    public List<PointF> takeUnsentPoints() {
        // The list is copied out of the live one, but the PointF objects are shared. The min
        // covers a list shrunk by setSourcePoint: with 5 sent and 1 left, this gives an empty list
        // and the count drops to 1.
        List<PointF> unsent = new ArrayList<>(points.subList(Math.min(sentPointCount, points.size()), points.size()));
        sentPointCount = points.size();
        return unsent;
    }

    public PointF getSourcePoint() {
        return points.isEmpty() ? null : points.get(0);
    }

    public void setSourcePoint(PointF point) {
        // Drops every earlier point; the one point kept is a copy.
        points.clear();
        points.add(new PointF(point.x, point.y));
    }

    /** A shape of two points takes the point as its end; a doodle adds it. */
    public void appendPoint(PointF point) {
        if (points.size() > 1) {
            // Only the second point is replaced, so a shape of two points keeps its source point
            // and gets a fresh end.
            points.set(1, new PointF(point.x, point.y));
        } else {
            points.add(new PointF(point.x, point.y));
        }
    }

    public void moveBy(float dx, float dy) {
        for (PointF point : points) {
            // The PointF objects are moved in place, so lists already handed out move with them.
            point.offset(dx, dy);
        }
    }

    /** The rectangle the shape's points span. */
    public RectF getBounds() {
        RectF bounds = new RectF();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            // The first point seeds an empty rectangle that the others widen. With no points the
            // result is (0, 0, 0, 0).
            if (i == 0) {
                bounds.set(point.x, point.y, point.x, point.y);
            } else {
                bounds.union(point.x, point.y);
            }
        }
        return bounds;
    }

    public boolean isInBoundary(float x, float y) {
        RectF bounds = getBounds();
        // Each side grows by the slop: bounds from 0 to 100 reach from -12 to 112.
        bounds.inset(-TOUCH_SLOP, -TOUCH_SLOP);
        return bounds.contains(x, y);
    }

    /** Whether the touch lands on the shape itself; by default anywhere in its boundary. */
    public boolean isTouchShape(float x, float y) {
        return isInBoundary(x, y);
    }

    /** Draws the shape, its points mapped by the matrix when one is given. */
    public void onDraw(Canvas canvas, Matrix matrix) {
        // The canvas is saved and restored so the matrix does not carry over to the next shape
        // drawn on it.
        canvas.save();
        if (matrix != null) {
            canvas.concat(matrix);
        }
        draw(canvas);
        canvas.restore();
    }

    /** The distance from (x, y) to the segment from a to b. */
    static float distanceToSegment(float x, float y, PointF a, PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float lengthSquared = dx * dx + dy * dy;
        // t, the projection onto the segment, is clamped to 0..1; for a segment of no length it is
        // 0, which measures to a. From (15, 3) to (0,0)-(10,0): t is 1.5, clamped to 1, giving
        // hypot(5, 3), about 5.83.
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
        return (float) Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }
}
