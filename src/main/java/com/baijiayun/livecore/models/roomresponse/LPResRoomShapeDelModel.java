package com.baijiayun.livecore.models.roomresponse;

/**
 * PPTView.deleteShape splits shapeId on commas and deletes each id. deleteAllShape reads only
 * docId and page.
 */
public class LPResRoomShapeDelModel {
    public String docId;
    public int page;
    /** One id or several, comma-separated. */
    public String shapeId;
}
