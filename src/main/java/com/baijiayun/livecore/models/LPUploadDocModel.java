/*
 * An uploaded document's url, together with its width and height.
 */
package com.baijiayun.livecore.models;

public class LPUploadDocModel {
    public String url;
    public int width;
    public int height;
}
