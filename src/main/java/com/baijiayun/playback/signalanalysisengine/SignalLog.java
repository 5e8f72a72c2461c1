/*
 * Writes log lines to the "SAEngine" java.util.logging logger at INFO, only if the SDK's
 * develop-mode flag was set when this class loaded; a null message logs as empty.
 */
package com.baijiayun.playback.signalanalysisengine;

import com.baijiayun.BJYPlayerSDK;

import java.util.logging.Logger;

public class SignalLog {

    private static boolean developMode = BJYPlayerSDK.IS_DEVELOP_MODE;

    private static Logger getLogger() {
        return Logger.getLogger("SAEngine");
    }


    public static void log(String message) {
        if (developMode) {
            getLogger().info(message != null?message:"");
        }

    }
}
