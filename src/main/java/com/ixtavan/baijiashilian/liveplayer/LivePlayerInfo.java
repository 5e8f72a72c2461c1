package com.ixtavan.baijiashilian.liveplayer;

/** What the player tells about one of the streams it sends up (LPRecorder.getUpStreamInfo). */
public class LivePlayerInfo {
}
