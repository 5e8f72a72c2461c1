/*
 * Relays LivePlayer callbacks to the owning BJYRtcAdapter, updating adapter state where needed and
 * passing each event on to adapter.mRtcEventObserver, which is null-checked on every path that
 * uses it. Camera switches, errors, playback start and readiness become preview, error and
 * engine-ready notifications. A republish request becomes a token error through the "token" event
 * handler unless an unpublish is still queued. Dispose asks the adapter to close its sessions.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.bjyrtcengine.EventHandler.BJYRtcSDKEventHandler;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.LivePlayerObserver;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

class AdapterLivePlayerObserver implements LivePlayerObserver {

    private static final String TAG = "bjyrtc-BJYRtcAdapter";

    final BJYRtcAdapter adapter;

    AdapterLivePlayerObserver(BJYRtcAdapter owner) {
        this.adapter = owner;
    }

    @Override
    public void cameraSwitchDone(boolean isFront) {
        // The adapter field is set before the observer check, so the camera facing stays current
        // even when nobody is listening.
        adapter.bFrontCamera = isFront;

        if (adapter.mRtcEventObserver != null) {
            adapter.mRtcEventObserver.onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode.BJY_PREVIEW_AFTER_SWITCH, adapter.bFrontCamera);
        }
    }

    @Override
    public void error(Errors errors) {
        if (adapter.mRtcEventObserver != null) {
            // The same DYNAMIC_ERROR object is refilled with the SDK's local code, message and
            // remote code on each call, so its fields always hold the latest error.
            BJYRtcErrors livePaySDKError = BJYRtcErrors.DYNAMIC_ERROR;
            livePaySDKError.setErrCode(errors.num);
            livePaySDKError.setErrDescription(errors.message);
            livePaySDKError.setServerErrCode(errors.remoteNum);
            // 错误回调
            LogUtil.e(TAG, "RtcEventObserver error :" + livePaySDKError.getErrDescription());
            adapter.mRtcEventObserver.onOccurError(livePaySDKError);
        }
    }

    @Override
    public void played() {
        if (adapter.mRtcEventObserver != null) {
            adapter.mRtcEventObserver.onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode.BJY_PREVIEW_ACCEPTED, 0);
        }
    }

    @Override
    public void ready() {
        LogUtil.i(TAG, "##### Liveplayer is ready");
        if (adapter.mRtcEventObserver != null) {
            adapter.mRtcEventObserver.onEngineReady();
        }
    }

    @Override
    public void republish(boolean success, boolean reLogin, String sessionId) {
        // While a TaskUnpublish is still queued, the republish request is dropped before any error
        // is raised.
        if (adapter.mTaskQueue != null && adapter.mTaskQueue.containsTask("TaskUnpublish")) {
            LogUtil.w(TAG, "Try to republish but found a Unpublish task in the TaskQueue, discard republish");
            return;
        }

        // No republish happens here; instead E20004 goes to the handler registered under "token",
        // and nothing happens when no such handler exists.
        BJYRtcSDKEventHandler eventHandler = adapter.getEventHandler("token");
        if (eventHandler != null) {
            LogUtil.w(TAG, "Send 20004 error to observer for republishing");
            eventHandler.error(Errors.E20004);
        }
    }

    @Override
    public void dispose() {
        LogUtil.v(TAG, "--== receive LivePlayer dispose notify, close all sessions.");
        adapter.closeSessions();
    }
}
