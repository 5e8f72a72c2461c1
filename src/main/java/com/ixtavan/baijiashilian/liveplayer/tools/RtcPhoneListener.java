/*
 * Turns the telephony service's call-state callbacks into three states for one listener. The
 * constructor builds the platform listener but registers nothing. start registers it for
 * call-state changes and stop unregisters it, so nothing reaches the listener before start or
 * after stop.
 */
package com.ixtavan.baijiashilian.liveplayer.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state and tells its listener when a call rings, is taken or is hung up.
 */
public class RtcPhoneListener {

    public enum PHONESTATE {
        PHONE_STATE_HANGUP,
        PHONE_STATE_RINGING,
        PHONE_STATE_OFFHOOK
    }

    public interface PhoneStateListener {
        void onPhoneStateChanged(PHONESTATE phoneState);
    }

    private final TelephonyManager telephonyManager;
    private final android.telephony.PhoneStateListener callStateListener;

    public RtcPhoneListener(Context context, final PhoneStateListener listener) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new android.telephony.PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // CALL_STATE_IDLE maps to hang-up and CALL_STATE_RINGING to ringing; any other
                // state value, off-hook included, is passed on as off-hook.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    listener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_HANGUP);
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    listener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_RINGING);
                } else {
                    listener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_OFFHOOK);
                }
            }
        };
    }

    /** The system reports the current state at once, then each change. */
    public void start() {
        telephonyManager.listen(callStateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stop() {
        // LISTEN_NONE is given the same listener object that start registered, which is why the
        // field is kept after construction.
        telephonyManager.listen(callStateListener, android.telephony.PhoneStateListener.LISTEN_NONE);
    }
}
