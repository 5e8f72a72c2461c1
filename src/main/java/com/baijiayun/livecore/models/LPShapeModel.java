package com.baijiayun.livecore.models;

public class LPShapeModel {
    public String id;
    public String url;
    public boolean smooth;
    public int dashType;
    public int index;
}
