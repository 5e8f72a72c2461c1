package com.baijiayun.playback.bean.models;

/** An expression (emoji) of the room: the live SDK's model under playback's package. */
public class LPExpressionModel extends com.baijiayun.livecore.models.LPExpressionModel {
}
