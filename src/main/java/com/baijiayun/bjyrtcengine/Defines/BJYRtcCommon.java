package com.baijiayun.bjyrtcengine.Defines;

/**
 * The names the engine and its callers share.
 */
public class BJYRtcCommon {

    public enum BJYEngineType {
        BJY_ENGINE_TYPE_BJY,
        BJY_ENGINE_TYPE_AGORA,
        BJY_ENGINE_TYPE_TENCENT
    }

    public enum BJYRtcRenderMode {
        BJYRtcRenderModeFit,
        BJYRtcRenderModeFill
    }

    public enum DualStreamType {
        VIDEO_STREAM_HIGH,
        VIDEO_STREAM_LOW
    }

    /**
     * In the order of the SDK's session types, whose numbers they share.
     */
    public enum BJYSessionType {
        /**
         * toCommon in the WebRTC event handler maps by ordinal, so reordering these constants
         * mislabels camera and screen-share stats.
         */
        BJY_SESSION_CAMERA_MASTER,
        BJY_SESSION_SCREEN_SHARE
    }

    /**
     * States of the local preview: the camera switched (the argument tells whether it is the front
     * one), or the preview plays.
     */
    public enum BJYStateCode {
        BJY_PREVIEW_AFTER_SWITCH,
        BJY_PREVIEW_ACCEPTED
    }
}
