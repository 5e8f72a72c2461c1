/*
 * Reacts to phone call state changes. A hang-up or connect updates engine.mPhoneCallIned and tells
 * the engine adapter. The observer then receives the current flag.
 */
package com.baijiayun.bjyrtcengine;

import android.util.Log;

import com.baijiayun.bjyrtcengine.Tools.AppRTCPhoneListener;

class PhoneStateChangeListener implements AppRTCPhoneListener.PhoneStateListener {

    private static final String TAG = "bjyrtc-BJYRtcEngineImpl";

    final BJYRtcEngineImpl engine;

    PhoneStateChangeListener(BJYRtcEngineImpl ownerClass) {
        engine = ownerClass;
    }

    @Override
    public void onPhoneStateChanged(AppRTCPhoneListener.PHONESTATE state) {
        Log.d(TAG, "Receive phone call state changed: " + state);
        if (engine.mEngineAdapter != null) {
            // The flag changes only for HANGUP and CONNECT, and only when an adapter exists; any
            // other state leaves it unchanged.
            if (state == AppRTCPhoneListener.PHONESTATE.PHONE_STATE_HANGUP) {
                engine.mPhoneCallIned = false;
                engine.mEngineAdapter.phoneStateChanged(false);
            } else if (state == AppRTCPhoneListener.PHONESTATE.PHONE_STATE_CONNECT) {
                engine.mPhoneCallIned = true;
                engine.mEngineAdapter.phoneStateChanged(true);
            }
        }

        // The observer is notified even when the flag did not change, so it can receive the same
        // value twice.
        if (engine.mObserver != null)
            engine.mObserver.onPhoneStatus(engine.mPhoneCallIned);
    }
}
