package com.baijiayun.bjyrtcsdk.Stream;

import com.baijiayun.bjyrtcsdk.Common.Errors;

/**
 * Events of the local camera and microphone stream.
 */
public interface LocalStreamObserver {
    /**
     * isFrontCamera tells which camera is in use once the switch is done.
     */
    void played();

    void videoCaptureStart();

    void videoCaptureStop();

    void afterSwitch(boolean isFrontCamera);

    void error(Errors errors);
}
