package com.baijiayun.playback.context;

/** What the playback context tells its room; a playback room has nothing to be told yet. */
public interface OnLiveRoomListener {
}
