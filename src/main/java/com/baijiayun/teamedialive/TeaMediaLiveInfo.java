package com.baijiayun.teamedialive;

/**
 * The settings of a live-push session, read by the native publisher at init.
 */
public class TeaMediaLiveInfo {
    public boolean isOpenFilter = false;
    public boolean isMirrorMode = false;
    public boolean isUseSTBeauty = false;
    public int softEncode = 0;

    public void setSoftEncode(int softEncode) {
        this.softEncode = softEncode;
    }

    /**
     * There is one callback per encoded frame, with audio and video kept apart, each carrying its
     * timestamp.
     */
    public interface DataCallBack {
        void EncodedAudioDataCallBack(byte[] data, int length, long timeStamp);

        void EncodedVideoDataCallBack(byte[] data, int length, long timeStamp);
    }
}
