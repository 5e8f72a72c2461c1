package com.baijiayun.livecore.models.launch;

import java.util.List;

public class LPEnterRoomNative {
    public static class LPPartnerConfig {
        public boolean enableChatTranslation;
        public LPPacketLossRate packetLossRate;

        public boolean isEnableChatTranslation() { return enableChatTranslation; }
    }

    public static class LPPacketLossRate {
        /** Ascending loss-rate thresholds between the network quality levels. */
        public List<Integer> packetLossRateLevel;
    }
}
