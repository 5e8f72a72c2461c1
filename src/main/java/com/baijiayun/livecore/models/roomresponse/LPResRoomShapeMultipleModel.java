/*
 * Shapes of one document page; PPTView's drawAllShape draws shapeList, then appends each doodle in
 * shapeAppendList.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

import java.util.List;

public class LPResRoomShapeMultipleModel {
    public String docId;
    public int page;
    public List<LPShapeModel> shapeList;
    public List<LPShapeModel> shapeAppendList;
}
