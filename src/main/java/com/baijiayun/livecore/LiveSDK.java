/*
 * Holds process-wide SDK settings in static fields and creates live rooms. init prepares the QbSdk
 * web environment and registers Glide memory trimming on the application. Each enterRoom overload
 * builds a LiveRoomImpl on the application context and checks its arguments. A bad argument is
 * reported through the listener's onLaunchError with code -6, and the room is still returned
 * without entering it. Valid input is handed to the room's sign-based or code-based entry method.
 */
package com.baijiayun.livecore;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.tencent.smtt.sdk.QbSdk;

public class LiveSDK {

    public static boolean checkTeacherUnique = false;
    private static LPConstants.VoiceType voiceType;
    public static boolean AUTO_PLAY_SHARING_SCREEN_AND_MEDIA = true;

    public static LPConstants.LPDeployType deployType;
    public static String customEnvironmentPrefix;
    /**
     * These are public defaults that callers may overwrite; customEnvironmentPrefix has none, so
     * AliYunLogHelper records it as "null" while it is unset.
     */
    public static String customEnvironmentInfix="at";
    public static String customEnvironmentSuffix="baijiayun.com";
    public static String customAPIPrefix="www";

    public static void setDeployType(LPConstants.LPDeployType type) {
        deployType = type;
    }

    /**
     * Stores Product on the first read when no type was set, so later reads see the same default.
     */
    public static LPConstants.LPDeployType getDeployType() {
        if (deployType == null) {
            deployType = LPConstants.LPDeployType.Product;
        }
        return deployType;
    }

    public static void setAudioOutput(LPConstants.VoiceType type) {
        voiceType = type;
    }
    /**
     * Defaults to VOICE_CALL on the first read when setAudioOutput was never called.
     */
    public static LPConstants.VoiceType getAudioOutput() {
        if (voiceType == null) {
            voiceType = LPConstants.VoiceType.VOICE_CALL;
        }
        return voiceType;
    }

    public static void getWebRTCZipLog(Context context, LogUtil.ZipFileListener zipFileListener) {
        LogUtil.getZipLogFile(context, zipFileListener);
    }

    //===================== pre init x5 core =====================

    private static QbSdk.PreInitCallback x5PreInitCallback = new X5PreInitCallback();


    /**
     * Each call registers a new GlideMemoryTrimCallbacks instance on the application.
     */
    public static void init(Application application) {
        QbSdk.initX5Environment(application, x5PreInitCallback);
        application.registerComponentCallbacks(new GlideMemoryTrimCallbacks(application));
    }

    //===================== enterRoom method =====================

    public static LiveRoom enterRoom(Context context, long roomId, String userNumber, String userName, LPConstants.LPUserType userType, String avatarPic,
                                     String sign, LPLaunchListener listener) {
        // Group -1 is passed when the caller gives none.
        return enterRoom(context, roomId, -1, userNumber, userName, userType, avatarPic, sign, listener);
    }

    /**
     * Unpacks the user model; userModel must not be null, as its getters are called directly.
     */
    public static LiveRoom enterRoom(Context context, long roomId, IUserModel userModel, String sign, LPLaunchListener listener) {
        return enterRoom(context, roomId, userModel.getGroup(), userModel.getNumber(), userModel.getName(), userModel.getType(),
                userModel.getAvatar(), sign, listener);
    }

    public static LiveRoom enterRoom(Context context, long roomId, int group, String userNumber, String userName, LPConstants.LPUserType userType, String avatarPic,
                                     String sign, LPLaunchListener listener) {
        // Only a null context throws; every other bad argument is reported through the listener
        // instead.
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        LiveRoomImpl liveRoom = new LiveRoomImpl(context.getApplicationContext());

        // The checks run in order and stop at the first failure, so only one error is reported;
        // with a null listener, a failure produces no callback.
        if (roomId < 0) {
            if (listener != null) {
                listener.onLaunchError(new LPError(-6, "roomId < 0"));
            }
            return liveRoom;
        } else if (TextUtils.isEmpty(userNumber) || TextUtils.isEmpty(userName) || userType == null) {
            if (listener != null) {
                listener.onLaunchError(new LPError(-6, "userNumber == null || userName == null || userType == null"));
            }
            return liveRoom;
        } else if (TextUtils.isEmpty(sign)) {
            if (listener != null) {
                listener.onLaunchError(new LPError(-6, "sign == null"));
            }
            return liveRoom;
        }

        // A null avatar becomes an empty string; sign, number and name are already known to be
        // non-empty here.
        if (avatarPic == null) {
            avatarPic = "";
        }

        liveRoom.enterRoomWithSign(roomId, group, userNumber, userName, userType, avatarPic, sign, listener);

        return liveRoom;
    }


    /**
     * Code entry checks only the user name; the code itself is passed on unchecked.
     */
    public static LiveRoom enterRoom(Context context, String code, String userName, LPLaunchListener listener) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        LiveRoomImpl liveRoom = new LiveRoomImpl(context.getApplicationContext());

        if (TextUtils.isEmpty(userName)) {
            if (listener != null) {
                listener.onLaunchError(new LPError(-6, "userName == null"));
            }
            return liveRoom;
        }
        liveRoom.enterRoomWithCode(code, userName, listener);

        return liveRoom;
    }

    public static LiveRoom enterRoom(@NonNull Context context, @NonNull String code, @NonNull String userName, LPConstants.LPUserType userType, String avatar, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(context.getApplicationContext());

        if (TextUtils.isEmpty(userName)) {
            if (listener != null) {
                listener.onLaunchError(new LPError(-6, "userName == null"));
            }
            return liveRoom;
        }
        liveRoom.enterRoomWithCodeAndUser(code, userName, userType, avatar, listener);

        return liveRoom;
    }

}
