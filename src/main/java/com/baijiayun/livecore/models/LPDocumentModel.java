/*
 * Plain data for a document: its id, name, file extension and url.
 */
package com.baijiayun.livecore.models;

public class LPDocumentModel {
    public String id;
    public String name;
    public String ext;
    public String url;
}
