/*
 * Callback interface with one method that receives an LPError when one is reported.
 */
package com.baijiayun.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
