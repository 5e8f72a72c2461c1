/*
 * Passes WebRTC renderer events for one video canvas on to the adapter's observer. It uses
 * adapter.mCanvasMap to find the uid bound to the canvas and the canvas session type to find the
 * SFU session. A first frame is reported only when that session exists and contains the uid. A
 * resolution change is reported twice, once as a video level from getVideoLevel and once as the
 * raw size with rotation.
 */
package com.baijiayun.bjyrtcengine;

import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.SFUSession;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.RendererCommon;

class CanvasRendererEvents implements RendererCommon.RendererEvents  {

    private static final String TAG = "bjyrtc-BJYRtcAdapter";

    final BJYRtcAdapter adapter;
    final BJYRtcEngine.BJYVideoCanvas canvas;

    CanvasRendererEvents(BJYRtcAdapter owner, BJYRtcEngine.BJYVideoCanvas canvas) {
        adapter = owner;
        this.canvas = canvas;
    }

    @Override
    public void onFirstFrameRendered() {
        // This guards a canvas that was null at construction; the stored reference never changes
        // afterwards.
        if (canvas == null) {
            LogUtil.e(TAG, "canvas is released.");
            return;
        }
        // 接收到第一帧数据回调
        String uid = adapter.mCanvasMap.get(canvas);
        int sessionType = canvas.getSessionType();
        // The canvas stores its session type as an integer, but the session group is keyed by the
        // string form of that type.
        SFUSession session = adapter.mSFUSessionGroup.get(Enums.SessionIntegerTypeToString(sessionType));
        if (session == null) {
            LogUtil.w(TAG,"Session is null.");
            return;
        }
        if (uid == null || !session.isContainsUser(uid)) {
            LogUtil.e(TAG, "Session do not contain the uid:[" + uid + "]");
            return;
        }
        if (adapter.mRtcEventObserver != null) {
            LogUtil.i(TAG, "onFirstFrameRendered, uid = " + uid + "session type =" + sessionType);
            adapter.mRtcEventObserver.onFirstFrameAvailable(uid, sessionType);
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        Log.d(TAG, "onFrameResolutionChanged,the videoWidth is [" + videoWidth + "]and videoHeight is [" + videoHeight + "]");
        if (adapter.mRtcEventObserver != null) {
            adapter.mRtcEventObserver.onVideoResolution(adapter.getVideoLevel(videoWidth, videoHeight), adapter.mCanvasMap.get(canvas));
            adapter.mRtcEventObserver.onFrameResolutionChanged(videoWidth, videoHeight, rotation, canvas.getSessionType(), adapter.mCanvasMap.get(canvas));
        }
    }
}
