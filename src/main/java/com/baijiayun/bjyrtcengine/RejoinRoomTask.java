/*
 * Rejoins the room by leaving it and then joining again with the adapter's stored mRoomInfo.
 */
package com.baijiayun.bjyrtcengine;

class RejoinRoomTask implements Runnable {

    final BJYRtcAdapter adapter;

    RejoinRoomTask(BJYRtcAdapter ownerClass) {
        adapter = ownerClass;
    }

    @Override
    public void run() {
        adapter.leaveRoom();

        adapter.joinRoom(adapter.mRoomInfo);
    }
}
