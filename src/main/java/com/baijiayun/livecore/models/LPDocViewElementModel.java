/*
 * A document view's id, its int max and full values, and its size and position as strings.
 */
package com.baijiayun.livecore.models;

public class LPDocViewElementModel {
    public String docId;
    public int max;
    public int full;
    public String width;
    public String height;
    public String x;
    public String y;
}
