/*
 * Turns an LPShapeModel into a stroked polyline scaled to the canvas, with points stored as x,y
 * pairs and multiplied by width and height when drawn.
 */
package com.baijiayun.playback.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.baijiayun.playback.bean.models.LPShapeModel;

/** A shape ready to draw: its points (fractions of the page) joined by a line. */
public class ShapeModel {
    public final String id;
    private final float[] points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;

    public ShapeModel(LPShapeModel model) {
        id = model.id;
        points = model.points == null ? new float[0] : model.points;
        lineWidth = model.lineWidth;
        // A color of 0 (fully transparent) falls back to red.
        paint.setColor(model.color == 0 ? Color.RED : model.color);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void draw(Canvas canvas, int width, int height) {
        // With fewer than two numbers there is no full point, so nothing is drawn.
        if (points.length < 2) return;
        // The line width is also a fraction of the width, with a floor of 1 px; for example, 0.002
        // on 800 px gives 1.6 px.
        paint.setStrokeWidth(Math.max(1, lineWidth * width));
        Path path = new Path();
        path.moveTo(points[0] * width, points[1] * height);
        // The i + 1 bound stops at the last full pair, so an odd trailing coordinate is ignored.
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo(points[i] * width, points[i + 1] * height);
        }
        canvas.drawPath(path, paint);
    }
}
