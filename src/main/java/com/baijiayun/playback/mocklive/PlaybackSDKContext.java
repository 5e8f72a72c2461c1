/*
 * Builds the room server over the engine and registers itself as the engine's signal listener, so
 * every replayed signal list passes through here to LPRoomServer.dispatch. The viewer is a fixed
 * student with id -1. The teacher comes from the first user_list batch that holds a teacher, and
 * is null before that. onDestroy only drops the room listener.
 */
package com.baijiayun.playback.mocklive;

import android.content.Context;

import com.baijiayun.playback.bean.models.LPUserModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.LPGlobalVM;
import com.baijiayun.playback.context.LPRoomServer;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;
import com.baijiayun.playback.util.PBJsonUtils;

import java.util.List;

/**
 * The playback room's context: the engine's replayed signals become the room server's streams.
 * The viewer is a student of the recording; the teacher is the first teacher seen entering.
 */
public class PlaybackSDKContext implements LPSDKContext, SAEngine.OnSignalListener {
    private final Context context;
    private final LPGlobalVM globalVM = new LPGlobalVM();
    private final LPRoomServer roomServer;
    private final LPUserModel currentUser = new LPUserModel();
    /**
     * volatile because it is written in the signal callback and read through getTeacherUser,
     * possibly on another thread.
     */
    private volatile LPUserModel teacher;
    private OnLiveRoomListener roomListener;

    public PlaybackSDKContext(Context context, SAEngine engine) {
        this.context = context;
        roomServer = new LPRoomServer(engine, globalVM);
        currentUser.userId = "-1";
        currentUser.name = "playback";
        currentUser.type = PBConstants.LPUserType.Student;
        // Registered after roomServer is assigned, so a signal callback always finds a room
        // server.
        engine.setOnSignalListener(this);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> signals) {
        // No type: the room server routes each signal by its own message type.
        roomServer.dispatch(signals, null);
    }

    @Override
    public void onSignalRecv(SAEngine engine, List<? extends SignalMessage> signals, String type) {
        // Scanned only until a teacher is known; each user signal holds its user under "user", and
        // the first Teacher found ends the scan.
        if ("user_list".equals(type) && teacher == null) {
            for (SignalMessage signal : signals) {
                LPUserModel user = PBJsonUtils.gson.fromJson(signal.getData().get("user"), LPUserModel.class);
                if (user.getType() == PBConstants.LPUserType.Teacher) {
                    teacher = user;
                    break;
                }
            }
        }
        // Dispatched after the teacher is set, so a users subscriber calling getTeacherUser
        // already sees the teacher of this batch.
        roomServer.dispatch(signals, type);
    }

    @Override
    public void setRoomListener(OnLiveRoomListener listener) {
        roomListener = listener;
    }

    @Override
    public IUserModel getCurrentUser() {
        return currentUser;
    }

    @Override
    public IUserModel getTeacherUser() {
        return teacher;
    }

    @Override
    public LPRoomServer getRoomServer() {
        return roomServer;
    }

    @Override
    public LPGlobalVM getGlobalVM() {
        return globalVM;
    }

    @Override
    public void onDestroy() {
        // The room server, its subjects and the engine listener are left as they are.
        roomListener = null;
    }
}
