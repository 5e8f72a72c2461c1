/*
 * Applies a canvas render mode change to the matching remote view in the Tencent engine. It looks
 * up the canvas uid, converts it by session type, and maps the mode with
 * bjyRenderModeToTencentMode.
 */
package com.baijiayun.bjyrtcengine;

import android.util.Log;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Common.Enums;

class RenderModeChangedListener implements BJYRtcEngine.BJYVideoCanvas.onVideoRenderModeChangedListener {

    private static final String TAG = "TcAdapter";

    final TcAdapter adapter;

    RenderModeChangedListener(TcAdapter ownerClass) {
        adapter = ownerClass;
    }

    @Override
    public void onRenderModeChanged(BJYRtcEngine.BJYVideoCanvas canvas, BJYRtcCommon.BJYRtcRenderMode renderMode) {
        String uid = adapter.mCanvasMap.get(canvas);
        // Canvases that are not registered in mCanvasMap are ignored.
        if (uid == null) {
            Log.e(TAG, "Do not contain the uid!!!");
            return;
        }
        // The stored uid must be converted per session type before it is passed to
        // setRemoteViewFillMode.
        uid = Enums.convertToTencentUid(uid, canvas.getSessionType());
        if (adapter.mTcEngine != null)
            adapter.mTcEngine.setRemoteViewFillMode(uid, adapter.bjyRenderModeToTencentMode(renderMode));
    }
}
