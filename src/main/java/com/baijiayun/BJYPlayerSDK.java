/*
 * Holds the player SDK's process-wide settings as public static fields, offers factory methods
 * that create playback rooms from a room id and token or from downloaded files, and lists player
 * error codes. Builder writes some statics at once (develop mode, player type) and keeps others
 * (custom domain, encryption) until build. build then applies those kept values, starts the
 * libraries the SDK uses, and registers a memory-trim callback on the application.
 */
package com.baijiayun;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.mocklive.PlaybackRoomImpl;
import com.baijiayun.player.BJYBinaryFile;
import com.baijiayun.player.DLog;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerType;
import com.baijiayun.videoplayer.util.Utils;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;

/**
 * description: SDK启动器
 */

public class BJYPlayerSDK {
    /**
     * Public and mutable, this is overwritten by Builder.setPlayerType as soon as that setter is
     * called, not at build time.
     */
    public static PlayerType PLAYER_TYPE = PlayerType.IJKPlayer;

    /**
     * build overwrites this with the Builder's own flag, which defaults to false, so after build
     * it is true only if setEncrypt(true) was called.
     */
    public static boolean IS_ENCRYPT = true;
    public static boolean IS_DEVELOP_MODE = false;
    @Deprecated
    public static PBConstants.LPDeployType DEPLOY_TYPE = PBConstants.LPDeployType.Product;

    public static String customEnvironmentInfix = "at";
    public static String customEnvironmentSuffix = "playersdk.example";
    public static String customAPIPrefix = "www";

    /**
     * Left empty unless build is given a non-empty custom domain.
     */
    public static String CUSTOM_DOMAIN = "";

    /**
     * A single shared callback instance is passed to every X5 initialization that build starts.
     */
    private static QbSdk.PreInitCallback x5InitCallback = new X5InitCallback();

    public static PBRoom newPlayBackRoom(Context context, long roomId, String playbackToken) {
        return new PlaybackRoomImpl(context, roomId, playbackToken);
    }

    /**
     * The recordId overload passes it through to the room alongside the room id and token.
     */
    public static PBRoom newPlayBackRoom(Context context, long roomId, long recordId, String playbackToken) {
        return new PlaybackRoomImpl(context, roomId, recordId, playbackToken);
    }

    @Deprecated
    public static PBRoom newPlayBackRoom(Context context, String key, String playbackToken) {
        // The key is the room id as text; the (String, String) constructor takes two file paths.
        return new PlaybackRoomImpl(context, Long.parseLong(key), playbackToken);
    }

    /**
     * Builds a room from local DownloadModel records instead of from a room id and token.
     */
    public static PBRoom newPlayBackRoom(Context context, DownloadModel downloadInfo, DownloadModel encryptInfo) {
        return new PlaybackRoomImpl(context, downloadInfo, encryptInfo);
    }

    public static class Error {
        public static final int IJK_UNKNOWN_ERROR = -10000;
        public static final int IJK_PREPARE_ERROR = 10080;
        public static final int IJK_OPEN_VIDEO_ERROR = 10081;
        public static final int BJY_OPEN_PATH_ERR = 10087;
        public static final int BJY_OPEN_LOCAL_ERR = 10087;
        public static final int BJY_NETWORK_ERR = 10088;
        public static final int BJY_OPEN_M4U8_ERR = 10089;
        public static final int BJY_SURFACEVIEW_INVALID = 10090;
    }

    public static class Builder {
        /**
         * Kept here until build, and copied to CUSTOM_DOMAIN only if it is non-empty.
         */
        private String customDomain = "";// 自定义域名后缀
        /**
         * Defaults to false, and build copies it to IS_ENCRYPT even if setEncrypt was never
         * called.
         */
        private boolean isEncrypt;
        Application application;

        public Builder(Application application) {
            this.application = application;
        }

        /**
         * 自定义服务器时指定CUSTOM_DOMAIN
         */
        public Builder setCustomDomain(String customDomain) {
            this.customDomain = customDomain;
            return this;
        }

        /**
         * 设置是否开启调试模式，开发环境用
         */
        public Builder setDevelopMode(boolean developMode) {
            // Writes the static right away, and build later reads it for BJLog and DLog, so this
            // must be called before build to take effect there.
            IS_DEVELOP_MODE = developMode;
            return this;
        }

        /**
         * 设置是否默认传输链接加密
         *
         * @param enable 是否默认加密
         */
        public Builder setEncrypt(boolean enable) {
            this.isEncrypt = enable;
            return this;
        }

        public Builder setPlayerType(PlayerType playerType) {
            PLAYER_TYPE = playerType;
            return this;
        }

        /**
         * Applies the collected settings, then initializes storage, the log store's stored URL, X5,
         * the binary file and logging. Each call registers another MemoryTrimCallback.
         */
        public void build() {
            // Utils is set up with the application before the other initializers run.
            Utils.init(application);
            BJLog.LOG_OPEN = IS_DEVELOP_MODE;
            // An empty domain leaves any earlier CUSTOM_DOMAIN value as it was, so calling build
            // again without a domain does not clear it.
            if (!TextUtils.isEmpty(customDomain)) CUSTOM_DOMAIN = customDomain;
            IS_ENCRYPT = isEncrypt;
            // MMKV key-value storage is initialized here, before the log helper reads its default
            // configuration from the application.
            MMKV.initialize(application);
            AliYunLogHelper.getInstance().setDefaultConfig(application);

            // X5 initialization reports back through X5InitCallback, which only logs the outcome.
            QbSdk.initX5Environment(application, x5InitCallback);

            BJYBinaryFile.dec2SBF(application, null);
            DLog.setDLog(IS_DEVELOP_MODE);
            application.registerComponentCallbacks(new MemoryTrimCallback(this));
        }
    }
}
