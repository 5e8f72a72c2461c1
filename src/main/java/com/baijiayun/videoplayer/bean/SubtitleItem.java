/*
 * One subtitle track as Gson reads it: name, URL, default flag.
 */
package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

public class SubtitleItem {
    public String name;
    public String url;
    @SerializedName("is_default")
    public boolean isDefault;
}
