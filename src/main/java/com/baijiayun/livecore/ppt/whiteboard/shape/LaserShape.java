package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/** The laser pointer's dot, with the id "laser"; it is drawn only while valid. */
public class LaserShape extends Shape {
    private static final float RADIUS = 10f;
    private boolean valid;

    public LaserShape(Paint paint) {
        // Dash type 0, so the dot is never dotted.
        super(paint, 0);
        id = "laser";
        // Only a shape built without a paint turns red; a given paint keeps its own color.
        if (paint == null) {
            this.paint.setColor(Color.RED);
        }
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public String getType() {
        return "Laser";
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /** Puts the dot at (x, y) and shows it. */
    public void moveShapeTo(float x, float y) {
        // This replaces every point, so the dot only ever has one.
        setSourcePoint(new PointF(x, y));
        valid = true;
    }

    @Override
    protected void draw(Canvas canvas) {
        if (!points.isEmpty()) {
            // The radius is in page coordinates, so the matrix given to onDraw scales it too.
            canvas.drawCircle(points.get(0).x, points.get(0).y, RADIUS, paint);
        }
    }
}
