/*
 * Adapts LogUtil's zip file callbacks to the engine's ZipFileListener. Each error with its
 * exception, and each array of ready zip file strings, is passed straight through.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

final class ZipFileListenerBridge implements LogUtil.ZipFileListener {

    final BJYRtcEngine.ZipFileListener listener;

    ZipFileListenerBridge(BJYRtcEngine.ZipFileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHandleLogError(Errors errors, Exception exception) {
        listener.onHandleLogError(errors, exception);
    }

    @Override
    public void onZipFileReady(String[] strings) {
        listener.onZipFileReady(strings);
    }

}
