package com.baijiayun.livecore.ppt.util;

import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import java.util.List;

/**
 * Between a whiteboard's shapes and the room's shape models. A page is shown in a width by height
 * part of the view, offset by offsetWidth and offsetHeight; a model gives each point as a fraction
 * of that part, and sizes as a fraction of its width.
 */
public class LPShapeConverter {

    /**
     * pointScope 1 sends all the shape's points; 0 only those not sent before, as a stroke sent in
     * pieces needs.
     */
    public static LPShapeModel getModelFromShape(Shape shape, int width, int height, int offsetWidth, int offsetHeight, int pointScope) {
        // At least 1, so a view not yet laid out gives no division by zero.
        float w = Math.max(width, 1);
        float h = Math.max(height, 1);
        LPShapeModel model = new LPShapeModel();
        model.id = shape.id;
        model.type = shape.getType();
        model.userName = shape.owner;
        model.color = shape.getPaint().getColor();
        // For example, a 4 px stroke on a part 800 wide is sent as 0.005.
        model.lineWidth = shape.getPaint().getStrokeWidth() / w;
        model.dashType = shape.getDashType();
        List<PointF> points = pointScope == 0 ? shape.takeUnsentPoints() : shape.getPoints();
        model.points = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            // For example, x 500 with offset 100 and width 800 gives 0.5.
            model.points[2 * i] = (points.get(i).x - offsetWidth) / w;
            model.points[2 * i + 1] = (points.get(i).y - offsetHeight) / h;
        }
        if (shape instanceof TextShape) {
            model.text = ((TextShape) shape).getText();
            model.fontSize = shape.getPaint().getTextSize() / w;
            model.bold = ((TextShape) shape).isBold();
            model.italic = ((TextShape) shape).isItalic();
        } else if (shape instanceof BitmapShape) {
            model.url = ((BitmapShape) shape).getUrl();
        } else if (shape instanceof DoodleShape) {
            model.smooth = ((DoodleShape) shape).smooth;
        }
        return model;
    }

    /** The shape a model describes on this page, or null for a model of no known kind. */
    public static Shape getShapeFromModel(LPShapeModel model, int width, int height, int offsetWidth, int offsetHeight) {
        // A missing model or type gives null, as an unknown kind does.
        if (model == null || model.type == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(model.color);
        // Here width and height are used as given, not raised to 1, so a zero width gives zero
        // sizes.
        paint.setStrokeWidth(model.lineWidth * width);
        Shape shape;
        switch (model.type) {
            case "Text":
                TextShape textShape = new TextShape(paint, model.dashType);
                textShape.getPaint().setTextSize(model.fontSize * width);
                textShape.setText(model.text);
                textShape.setTextStyle(model.bold, model.italic);
                shape = textShape;
                break;
            case "Bitmap":
                BitmapShape bitmapShape = new BitmapShape(paint, model.dashType);
                bitmapShape.setUrl(model.url);
                shape = bitmapShape;
                break;
            case "Laser":
                shape = new LaserShape(paint);
                ((LaserShape) shape).setValid(true);
                break;
            default:
                try {
                    // valueOf throws IllegalArgumentException for an unknown name, and such a
                    // model gives null.
                    shape = ShapeUtils.createShape(LPConstants.ShapeType.valueOf(model.type), paint, model.dashType);
                } catch (IllegalArgumentException e) {
                    return null;
                }
                if (shape instanceof DoodleShape) {
                    ((DoodleShape) shape).smooth = model.smooth;
                }
        }
        shape.id = model.id;
        shape.owner = model.userName;
        // The new shape's points are cleared first, so only the model's points remain.
        shape.getPoints().clear();
        if (model.points != null) {
            // Points are read in pairs, and an odd trailing value is ignored. For example, 0.5
            // with width 800 and offset 100 gives 500.
            for (int i = 0; i + 1 < model.points.length; i += 2) {
                shape.getPoints().add(new PointF(model.points[i] * width + offsetWidth, model.points[i + 1] * height + offsetHeight));
            }
        }
        return shape;
    }
}
