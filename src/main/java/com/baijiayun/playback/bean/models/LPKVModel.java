package com.baijiayun.playback.bean.models;

/** A broadcast's key and value: the live SDK's model under playback's package. */
public class LPKVModel extends com.baijiayun.livecore.models.LPKVModel {
}
