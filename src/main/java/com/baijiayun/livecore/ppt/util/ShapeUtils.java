package com.baijiayun.livecore.ppt.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.GraphShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

public class ShapeUtils {
    /** Whether new text is bold and italic, as the text toolbar sets them. */
    public static boolean isFontWeight;
    public static boolean isFontItalic;

    /** A new shape of the type, drawn with a copy of the paint. */
    public static Shape createShape(LPConstants.ShapeType type, Paint paint, int dashType) {
        // Every type but Doodle becomes a GraphShape.
        return type == LPConstants.ShapeType.Doodle ? new DoodleShape(paint, dashType) : new GraphShape(type, paint, dashType);
    }

    /** The dashed grey outline around text being edited or shapes selected. */
    public static Paint getTextEditPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Dashes of 8 px drawn and 6 px left out, starting at a drawn dash.
        paint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
        return paint;
    }
}
