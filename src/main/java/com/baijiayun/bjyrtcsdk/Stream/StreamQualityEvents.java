package com.baijiayun.bjyrtcsdk.Stream;

/**
 * Quality events of a stream, as BJYRtcStats finds them.
 */
public interface StreamQualityEvents {
    void onVideoFreeze(String streamId, String userId);

    void onMediaChanged(boolean audio, boolean video);

    /**
     * The count comes with the id of the stream it belongs to.
     */
    void onSetSwitchCount(int count, String streamId);
}
