package com.baijiayun.bjyrtcengine.Tools;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's calls through the TelephonyManager: a call ringing, a call taken, and a
 * taken call ended. A call that only rang ends without a hang-up, since nothing was paused for it.
 */
public class AppRTCPhoneListener {

    public enum PHONESTATE {
        PHONE_STATE_HANGUP,
        PHONE_STATE_RINGING,
        PHONE_STATE_CONNECT
    }

    public interface PhoneStateListener {
        void onPhoneStateChanged(PHONESTATE state);
    }

    private final TelephonyManager mTelephonyManager;
    private final android.telephony.PhoneStateListener mCallStateListener;
    /**
     * Starts IDLE, so an IDLE report on start is dropped, and a call already ringing or taken is
     * told at once.
     */
    private int mCallState = TelephonyManager.CALL_STATE_IDLE;

    public AppRTCPhoneListener(Context context, PhoneStateListener listener) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mCallStateListener = new android.telephony.PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // The current state is also given when listening starts: only changes count.
                int previous = mCallState;
                mCallState = state;
                if (state == previous) {
                    return;
                }
                // A taken call is told whether it rang first or was dialled out.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    listener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_CONNECT);
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    listener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_RINGING);
                } else if (previous == TelephonyManager.CALL_STATE_OFFHOOK) {
                    listener.onPhoneStateChanged(PHONESTATE.PHONE_STATE_HANGUP);
                }
            }
        };
    }

    public void start() {
        mTelephonyManager.listen(mCallStateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stop() {
        // mCallState is kept across stop and start: stopping during a call and restarting when
        // IDLE reports a hang-up.
        mTelephonyManager.listen(mCallStateListener, android.telephony.PhoneStateListener.LISTEN_NONE);
    }
}
