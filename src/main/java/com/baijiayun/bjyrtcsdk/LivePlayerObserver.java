package com.baijiayun.bjyrtcsdk;

import com.baijiayun.bjyrtcsdk.Common.Errors;

/**
 * Events of the LivePlayer: the engine is ready, the local preview plays, the camera switched, an
 * error, a session that must publish again, and the player's dispose.
 */
public interface LivePlayerObserver {
    void ready();

    void played();

    void cameraSwitchDone(boolean isFrontCamera);

    void error(Errors errors);

    /**
     * LivePlayer passes a session type as sessionId, with both flags false.
     */
    void republish(boolean success, boolean reLogin, String sessionId);

    void dispose();
}
