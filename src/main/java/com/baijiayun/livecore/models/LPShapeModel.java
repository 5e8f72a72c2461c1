package com.baijiayun.livecore.models;

/**
 * A whiteboard shape as the room passes it on. Points and sizes are fractions of the page, so each
 * client draws the shape at the same place on its own page size.
 */
public class LPShapeModel {
    public String id;
    /** An LPConstants.ShapeType's name, or Text, Bitmap or Laser. */
    public String type;
    /** x, y pairs, each a fraction of the page's width or height. */
    public float[] points;
    public int color;
    /** Stroke width and text size, as fractions of the page's width. */
    public float lineWidth;
    public float fontSize;
    public String text;
    public boolean bold;
    public boolean italic;
    /** Name of the user who drew the shape. */
    public String userName;
    public String url;
    public boolean smooth;
    public int dashType;
    public int index;
}
