/*
 * Draws a span's drawable centred vertically in its line, and widens the line's metrics when the
 * picture is taller than the font.
 */
package com.baijiayun.groupclassui.chat.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/** An inline picture centred on its line of text. */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int height = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            // This is the font's middle between ascent (negative, above the baseline) and descent.
            // For example, ascent -30 and descent 10 give centre -10, so a 60 px picture needs
            // ascent -40 and descent 20.
            int center = font.ascent + (font.descent - font.ascent) / 2;
            fm.ascent = fm.top = Math.min(font.ascent, center - height / 2);
            fm.descent = fm.bottom = Math.max(font.descent, center + height / 2);
        }
        // The bounds' right edge is the width only when the bounds start at 0, as URLImageParser
        // sets them.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres the picture between the line's top and bottom rather than around the baseline.
        canvas.translate(x, top + (bottom - top - drawable.getBounds().height()) / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
