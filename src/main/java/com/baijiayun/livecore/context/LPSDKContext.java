/*
 * Holds what one room launch shares: the Android context, the entered room's data, the room server
 * connection, the global view model, the hubble reporter and the room and launch listeners. The
 * global view model is built in the constructor with this object. setRoomInfo is package-private
 * and must run before getCurrentUser or getTeacherUser, which read roomInfo without a null check.
 * onDestroy destroys the global view model first and then disconnects the room server.
 */
package com.baijiayun.livecore.context;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.viewmodels.impl.LPGlobalViewModel;

/**
 * What one launch of a room shares: the room's data, the room connection, the global state, the
 * reporters and the listeners.
 */
public class LPSDKContext {
    private final Context context;
    private final LPHubbleManager hubbleManager = new LPHubbleManager();
    /**
     * Null until setRoomInfo is called.
     */
    private LPEnterRoomNative roomInfo;
    private final LPRoomServer roomServer = new LPRoomServer();
    private final LPGlobalViewModel globalVM;
    private OnLiveRoomListener roomErrorListener;
    private LPLaunchListener launchListener;

    public LPSDKContext(Context context) {
        this.context = context;
        // context is assigned first, so getContext already returns it while the view model is
        // being built.
        globalVM = new LPGlobalViewModel(this);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The web API's address from LiveSDK's environment settings: [prefix.]suffix, or
     * customDomain.infix.suffix for a custom domain. Loopback hosts are spoken to without TLS.
     */
    public String getApiBaseUrl() {
        // For example, with prefix "p", infix "i" and suffix "s" the host is "p.i.s". Without a
        // prefix but with API prefix "a", the host is "a.s". With neither, the host is just "s".
        String host = !TextUtils.isEmpty(LiveSDK.customEnvironmentPrefix)
                ? LiveSDK.customEnvironmentPrefix + "." + LiveSDK.customEnvironmentInfix + "." + LiveSDK.customEnvironmentSuffix
                : (TextUtils.isEmpty(LiveSDK.customAPIPrefix) ? "" : LiveSDK.customAPIPrefix + ".") + LiveSDK.customEnvironmentSuffix;
        // For example, "localhost:8080" or a host starting "127." gets http; any other host gets
        // https.
        return (host.startsWith("localhost:") || host.startsWith("127.") ? "http://" : "https://") + host;
    }

    public LPRoomServer getRoomServer() {
        return roomServer;
    }

    public LPGlobalViewModel getGlobalVM() {
        return globalVM;
    }

    public LPHubbleManager getHubbleManager() {
        return hubbleManager;
    }

    public LPEnterRoomNative getRoomInfo() {
        return roomInfo;
    }

    void setRoomInfo(LPEnterRoomNative roomInfo) {
        this.roomInfo = roomInfo;
    }

    public LPUserModel getCurrentUser() {
        return roomInfo.user;
    }

    public LPUserModel getTeacherUser() {
        return roomInfo.teacher;
    }

    public OnLiveRoomListener getRoomErrorListener() {
        return roomErrorListener;
    }

    public void setRoomListener(OnLiveRoomListener listener) {
        roomErrorListener = listener;
    }

    public LPLaunchListener getLaunchListener() {
        return launchListener;
    }

    public void setLaunchListener(LPLaunchListener listener) {
        launchListener = listener;
    }

    public void updateDebugLog(String log) {
        AliYunLogHelper.getInstance().addDebugLog(log);
    }

    public void onDestroy() {
        // The global view model is destroyed before the room connection is closed.
        globalVM.destroy();
        roomServer.disconnect();
    }
}
