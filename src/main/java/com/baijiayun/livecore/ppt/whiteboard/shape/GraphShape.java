/*
 * Draws one of the graph shapes from its first and last points. Rectangles, ovals and triangles
 * fill the bounds those points span, and lines and arrows join the two points directly. Solid
 * types get a FILL paint and the rest STROKE, so outlines only appear for the non-solid types.
 * Lines and arrows are hit-tested against their segment, while every other type accepts any touch
 * inside the bounds widened by the slop.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baijiayun.livecore.context.LPConstants;

/**
 * A shape of the toolbar's graph menu, spanned by its source point and end point: a rectangle,
 * oval or triangle (filled when solid), a straight line, or an arrow with one or two heads.
 */
public class GraphShape extends Shape {
    private final LPConstants.ShapeType type;

    public GraphShape(LPConstants.ShapeType type, Paint paint, int dashType) {
        super(paint, dashType);
        this.type = type;
        // Only these three types fill. Every other type, the lines and arrows included, is
        // stroked.
        boolean solid = type == LPConstants.ShapeType.RectSolid || type == LPConstants.ShapeType.OvalSolid
                || type == LPConstants.ShapeType.TriangleSolid;
        this.paint.setStyle(solid ? Paint.Style.FILL : Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public String getType() {
        return type.name();
    }

    private boolean isLine() {
        return type == LPConstants.ShapeType.StraightLine || type == LPConstants.ShapeType.Arrow
                || type == LPConstants.ShapeType.DoubleArrow;
    }

    private PointF end() {
        // The base appendPoint replaces index 1 once two points exist, so this is the drag's
        // latest point. With a single point it is the source point itself.
        return points.get(points.size() - 1);
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        // The empty check keeps points.get(0) from failing before the source point is set. An
        // empty line shape falls through to the bounds test.
        if (isLine() && !points.isEmpty()) {
            return distanceToSegment(x, y, points.get(0), end()) <= TOUCH_SLOP;
        }
        return isInBoundary(x, y);
    }

    @Override
    protected void draw(Canvas canvas) {
        // Needs both a source and an end point; a shape that has only its source point draws
        // nothing.
        if (points.size() < 2) {
            return;
        }
        PointF start = points.get(0);
        PointF end = end();
        RectF rect = getBounds();
        switch (type) {
            case Rect:
            case RectSolid:
                canvas.drawRect(rect, paint);
                break;
            case Oval:
            case OvalSolid:
                canvas.drawOval(rect, paint);
                break;
            case Triangle:
            case TriangleSolid:
                Path path = new Path();
                // The apex is at the top centre and the base along the bottom. For a rect of
                // (0,0,100,60) that is (50,0), (100,60), (0,60). Because the bounds are
                // normalised, the triangle always points up, whichever way the drag went.
                path.moveTo(rect.centerX(), rect.top);
                path.lineTo(rect.right, rect.bottom);
                path.lineTo(rect.left, rect.bottom);
                path.close();
                canvas.drawPath(path, paint);
                break;
            default:
                canvas.drawLine(start.x, start.y, end.x, end.y, paint);
                if (type != LPConstants.ShapeType.StraightLine) {
                    // Every type reaching the default branch other than StraightLine gets a head
                    // at the end point, pointing away from the start.
                    drawHead(canvas, start, end);
                }
                if (type == LPConstants.ShapeType.DoubleArrow) {
                    // A double arrow also gets a second head at the start, built by swapping the
                    // roles of the two points.
                    drawHead(canvas, end, start);
                }
        }
    }

    /** Two strokes at the tip, 30 degrees off the line each side. */
    private void drawHead(Canvas canvas, PointF from, PointF tip) {
        double angle = Math.atan2(tip.y - from.y, tip.x - from.x);
        // The head grows with the stroke but never falls below 12. A width of 2 gives max(12, 8) =
        // 12, and a width of 5 gives 20.
        float length = Math.max(12, paint.getStrokeWidth() * 4);
        // Each barb is the line's angle turned by plus or minus 30 degrees, then stepped back from
        // the tip by length. The result is a V opening toward the from point.
        for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
            canvas.drawLine(tip.x, tip.y, (float) (tip.x - length * Math.cos(angle + side)),
                    (float) (tip.y - length * Math.sin(angle + side)), paint);
        }
    }
}
