package com.tencent.trtc;

/** Stand-in for the parameter types of Tencent's real-time engine (see TRTCCloud): plain fields. */
public class TRTCCloudDef {
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String privateMapKey;
        public String businessInfo;
        /** 20 anchor, 21 audience. */
        public int role = 20;

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    /** The resolution is an index of the engine's size table, e.g. 108 for 640x360. */
    public static class TRTCVideoEncParam {
        public int videoResolution = 108;
        public int videoResolutionMode;
        public int videoFps = 15;
        public int videoBitrate = 550;
        public boolean enableAdjustRes;
    }

    public static class TRTCQuality {
    }

    public static class TRTCVolumeInfo {
    }
}
