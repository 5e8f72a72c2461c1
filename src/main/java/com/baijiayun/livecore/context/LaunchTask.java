/*
 * Defines the launch steps as task items over a shared room. Each step calls finish with null on
 * success or with an LPError on failure, which reports the step's outcome to the queue. The steps
 * hand data to each other through the room and its SDK context. LoginTask stores the room info
 * there, EnterRoomTask reads the server address and token from it, and WebRtcTask reads the user
 * and room id. MediaTask writes the media view model, AV manager, player and recorder back onto
 * the room's fields.
 */
package com.baijiayun.livecore.context;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.wrapper.impl.LPAVManagerImpl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The steps of entering a room, run in this order by the room's task queue. Each ends on the main
 * thread.
 */
class LaunchTask {

    /**
     * Base of every step. It holds the room whose SDK context and package-private fields the step
     * reads and writes.
     */
    abstract static class RoomTask extends LPSDKTaskQueue.TaskItem {
        final LiveRoomImpl room;

        RoomTask(LiveRoomImpl room) {
            this.room = room;
        }
    }

    /** Closes the connection of an earlier launch, so the room logs in afresh. */
    static class PreloadTask extends RoomTask {
        PreloadTask(LiveRoomImpl room) {
            super(room);
        }

        @Override
        protected void run() {
            // Runs and finishes in one call, so the next step starts only after the old connection
            // has been told to close.
            room.sdkContext.getRoomServer().disconnect();
            finish(null);
        }
    }

    /** Asks the web API to enter the room; the answer is the room's data and the user's token. */
    static class LoginTask extends RoomTask {
        /**
         * Handler on the main looper. The network callbacks below post through it, so the
         * room-info write and finish both run on the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        LoginTask(LiveRoomImpl room) {
            super(room);
        }

        @Override
        protected void run() {
            // The POST is asynchronous. run returns at once, and the step finishes only from one
            // of the two callbacks.
            room.newEnterRoomCall().executeAsync(this, new BJNetCallback() {
                @Override
                public void onFailure(HttpException e) {
                    // A transport failure carries no server code, so it is reported as code -1
                    // with the exception's message.
                    mainHandler.post(() -> finish(new LPError(-1, e.getMessage())));
                }

                @Override
                public void onResponse(BJResponse response) {
                    LPError error = null;
                    LPEnterRoomNative roomInfo = null;
                    try {
                        JsonObject reply = JsonParser.parseString(response.getResponseString()).getAsJsonObject();
                        // The reply holds code, msg and data. Any non-zero code ends the launch
                        // with the server's own code and message; for example code 403 becomes
                        // LPError(403, msg). Code 0 parses data into the room info.
                        if (reply.get("code").getAsInt() != 0) {
                            error = new LPError(reply.get("code").getAsInt(), reply.get("msg").getAsString());
                        } else {
                            roomInfo = new Gson().fromJson(reply.get("data"), LPEnterRoomNative.class);
                        }
                    } catch (Exception e) {
                        error = new LPError(-1, "enter room reply unreadable: " + e.getMessage());
                    }
                    // Copied into final locals because the lambda below can capture only
                    // effectively final variables.
                    LPError result = error;
                    LPEnterRoomNative info = roomInfo;
                    mainHandler.post(() -> {
                        // Room info is stored only on success, and before finish, so the next step
                        // can already read it.
                        if (info != null) {
                            room.sdkContext.setRoomInfo(info);
                            AliYunLogHelper.getInstance().setLiveRoomInfo(String.valueOf(info.roomId), room.getSign(), info.user);
                        }
                        finish(result);
                    });
                }
            });
        }
    }

    /** Opens the room connection and logs in with the token. */
    static class EnterRoomTask extends RoomTask {
        EnterRoomTask(LiveRoomImpl room) {
            super(room);
        }

        @Override
        protected void run() {
            LPRoomServer server = room.sdkContext.getRoomServer();
            // Subscribes to the login reply before connecting, so a reply that arrives right after
            // login_req is not missed. take(1) ends the subscription after the first reply. Code 0
            // finishes the step; any other code finishes it with that code.
            server.getObservableOf("login_res").take(1).subscribe(res ->
                    finish(res.get("code").getAsInt() == 0 ? null : new LPError(res.get("code").getAsInt(), "login refused")));
            // connect runs on an IO thread. Once it returns, login_req with the token stored by
            // LoginTask is sent on the main thread. An exception from connect finishes the step
            // with -1.
            Completable.fromAction(() -> server.connect(room.sdkContext.getRoomInfo().roomServer))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        JsonObject login = LPRoomServer.signal("login_req");
                        login.addProperty("token", room.sdkContext.getRoomInfo().token);
                        server.send(login);
                    }, e -> finish(new LPError(-1, "room server unreachable: " + e.getMessage())));
        }
    }

    /** Starts the WebRTC log of this room, after cleaning logs a week old. */
    static class WebRtcTask extends RoomTask {
        WebRtcTask(LiveRoomImpl room) {
            super(room);
        }

        @Override
        protected void run() {
            LogUtil.intializeLogUtil(room.sdkContext.getContext(), 2, true, true);
            LogUtil.cleanLogFile();
            // The log path is keyed by the current time in milliseconds, the current user's type
            // name and the room id.
            LogUtil.setAbsPath(System.currentTimeMillis(), room.getCurrentUser().getType().name(), String.valueOf(room.getRoomId()));
            finish(null);
        }
    }

    /**
     * Makes the room's media view model and its audio and video (player and recorder), in place of
     * those of an earlier launch.
     */
    static class MediaTask extends RoomTask {
        MediaTask(LiveRoomImpl room) {
            super(room);
        }

        @Override
        protected void run() {
            // A new media view model replaces any earlier one on every launch.
            room.mediaViewModel = new LPMediaViewModel(room.sdkContext);
            // The earlier manager is released before it is replaced, so its resources are let go
            // before the new one is made.
            if (room.avManager != null) {
                room.avManager.release();
            }
            room.avManager = new LPAVManagerImpl(room.sdkContext);
            room.player = room.avManager.getPlayer();
            room.recorder = room.avManager.getRecorder();
            // Reapplies settings the app may have made before this step ran. The room keeps them
            // in these fields and also forwards them directly whenever a manager already exists.
            room.avManager.setStreamStatsListener(room.webrtcStreamStatsInterval, room.webrtcStreamStatsListener);
            // Set only when the app chose a stream type; otherwise the manager keeps its own
            // default.
            if (room.remoteDefaultVideoStreamType != null) {
                room.avManager.setRemoteDefaultVideoStreamType(room.remoteDefaultVideoStreamType);
            }
            finish(null);
        }
    }
}
