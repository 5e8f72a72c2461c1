/*
 * One shape on one document page; PPTView's outgoing copies leave userId unset.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

public class LPResRoomShapeSingleModel {
    public String docId;
    public int page;
    public LPShapeModel shape;
    public String userId;
}
