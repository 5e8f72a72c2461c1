package com.baijiayun.livecore.wrapper.impl;

/** What the engines report about the streams, for the player and the recorder, on the engines' threads. */
interface LPAVListener {
    void onAVConnectFailed(String userId);

    void onAVPublishFailed(String userId);

    void onAVPlayFailed(String userId);

    void onPlayLag(String userId, int lagTip);

    /**
     * The flag is passed along, though the manager's listener ignores it.
     */
    void onOpenCameraFailed(boolean isHardMode);

    void onOpenAudioRecordFailed(boolean isHardSoftPattern);

    /**
     * A raw level that toVolumeLevel maps to four bands.
     */
    void onAVSpeechLevelReport(int level);

    void onAVAudioData(byte[] data);
}
