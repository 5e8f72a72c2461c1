package com.baijiayun.livecore.models;

public class LPWhiteboardViewInfo {
    public int offsetWidth;
    public int offsetHeight;
    public int dashType;
    public boolean hasAppend;
}
