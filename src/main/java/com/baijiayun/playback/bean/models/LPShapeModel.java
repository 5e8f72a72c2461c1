package com.baijiayun.playback.bean.models;

/** A whiteboard shape: the live SDK's model under playback's package. */
public class LPShapeModel extends com.baijiayun.livecore.models.LPShapeModel {
}
