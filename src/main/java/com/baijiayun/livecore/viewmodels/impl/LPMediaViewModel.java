package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;

import io.reactivex.Observable;

/**
 * Media shown to the class beside the cameras: a shared screen and a played media file.
 */
public class LPMediaViewModel {
    private final LPSDKContext sdkContext;

    public LPMediaViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Emits each signal's "open" flag as it comes. Nothing from before the subscription is
     * replayed.
     */
    public Observable<Boolean> getObservableOfShareDesktop() {
        return sdkContext.getRoomServer().getObservableOf("share_desktop").map(signal -> signal.get("open").getAsBoolean());
    }

    public Observable<Boolean> getObservableOfPlayMedia() {
        return sdkContext.getRoomServer().getObservableOf("play_media").map(signal -> signal.get("open").getAsBoolean());
    }
}
