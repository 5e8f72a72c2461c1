package com.baijiayun.playback.context;

import com.baijiayun.livecore.context.LPConstants;

/**
 * Playback's constants. The user type, link type and PPT show way are the live SDK's (inherited);
 * the deploy type here names the three web hosts of HostConfig by index.
 */
public class PBConstants extends LPConstants {
    /** Set by the app to always show documents as static pictures. */
    public static boolean IS_STATIC_PPT_MODE = false;

    /**
     * The host index comes from getType, not ordinal(). The two match now, but reordering the
     * constants changes only ordinal().
     */
    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPSpeakState {Free, Apply}
}
