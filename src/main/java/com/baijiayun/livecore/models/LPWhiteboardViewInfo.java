package com.baijiayun.livecore.models;

/**
 * Where a whiteboard's page is: its document and page, and the part of the view it is shown in.
 */
public class LPWhiteboardViewInfo {
    public String docId;
    public int page;
    public int width;
    public int height;
    public int offsetWidth;
    public int offsetHeight;
    public int dashType;
    public boolean hasAppend;
}
