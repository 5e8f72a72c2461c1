/*
 * Keeps a picture's url and its own pixel size next to the shape's points, and draws nothing until
 * setBitmap supplies a bitmap and the shape has at least two points. This lets a shape exist
 * before its image is loaded.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A picture on the page, stretched over the rectangle its two points span. */
public class BitmapShape extends Shape {
    private String url;
    private Bitmap bitmap;
    private int width;
    private int height;

    public BitmapShape(Paint paint, int dashType) {
        super(paint, dashType);
    }

    @Override
    public String getType() {
        return "Bitmap";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The picture's own size, in pixels. */
    public float getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected void draw(Canvas canvas) {
        // A single point spans no rectangle to stretch into.
        if (bitmap != null && points.size() > 1) {
            // The null source rectangle takes the whole bitmap and scales it to the destination
            // bounds, so the stored width and height play no part here.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }
}
