/*
 * Draws a string with a filled paint, using the source point as the text's top-left corner. Its
 * bounds come from measuring the text with the paint, not from the points, so the base class's
 * touch test covers the drawn text. Bold and italic live in the paint's typeface and are read back
 * from it.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/** A line of text whose source point is its top left corner. */
public class TextShape extends Shape {
    private String text = "";

    public TextShape(Paint paint, int dashType) {
        super(paint, dashType);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public String getType() {
        return "Text";
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTextStyle(boolean bold, boolean italic) {
        // The style flags combine: both true gives BOLD|ITALIC, and both false gives the plain
        // default typeface.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0)));
    }

    public boolean isBold() {
        return paint.getTypeface() != null && paint.getTypeface().isBold();
    }

    public boolean isItalic() {
        return paint.getTypeface() != null && paint.getTypeface().isItalic();
    }

    public float getTextWidth() {
        return paint.measureText(text);
    }

    @Override
    public RectF getBounds() {
        RectF bounds = super.getBounds();
        // The width is measured from the current text with this paint, so an empty text yields
        // zero width. The height is the text size.
        bounds.right = bounds.left + getTextWidth();
        bounds.bottom = bounds.top + paint.getTextSize();
        return bounds;
    }

    @Override
    protected void draw(Canvas canvas) {
        if (!points.isEmpty()) {
            // drawText takes a baseline, so the top is moved down by minus the ascent. The ascent
            // is negative: a top of 100 with an ascent of -30 draws on baseline 130.
            canvas.drawText(text, points.get(0).x, points.get(0).y - paint.ascent(), paint);
        }
    }
}
