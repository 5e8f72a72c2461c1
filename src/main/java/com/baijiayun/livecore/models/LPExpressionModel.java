package com.baijiayun.livecore.models;

public class LPExpressionModel {
    public String key;
    /** The text the user types for this expression. */
    public String boxName;
    /** The expression's picture. */
    public String url;

    public String getKey() { return key; }

    public String getBoxName() { return boxName; }

    public String getUrl() { return url; }
}
