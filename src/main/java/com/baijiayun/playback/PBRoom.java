/*
 * Declares what a playback room offers once bound to a video player. enterRoom reports its
 * progress and result on LPLaunchListener. Getters give the recording's data: audio URL, picture
 * hosts, signal package, record type, per-user videos and offline PPT pictures. The room also
 * hands out users, view models, and RxJava streams of announcements, broadcasts, play media, user
 * numbers and video status. newPPTVM and newShapeVM take the asking view's callback;
 * WhiteboardView asks for one ShapeVM and destroys it itself.
 */
package com.baijiayun.playback;

import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.models.LPKVModel;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.playback.viewmodel.PPTVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/** A playback room: a recorded class replayed in step with its video. */
public interface PBRoom {

    /**
     * Progress of enterRoom as step out of totalSteps, then its error or the entered room.
     */
    interface LPLaunchListener {
        void onLaunchSteps(int step, int totalSteps);

        void onLaunchError(LPError error);

        void onLaunchSuccess(PBRoom room);
    }

    OnLiveRoomListener getPBRoomListener();

    void bindPlayer(IBJYVideoPlayer player);

    IBJYVideoPlayer getPlayer();

    void enterRoom(LPLaunchListener launchListener);

    String getAudioUrl();

    List<String> getBackupPicHosts();

    String getDefaultPicHost();

    String getPackageSignalFile();

    int getRecordType();

    long getRoomId();

    String getRoomToken();

    Map<String, PBRoomData.UserVideo> getUserVideoInfo();

    boolean isPlayBackOffline();

    /**
     * WhiteboardView looks page pictures up here only when isPlayBackOffline is true, and treats a
     * null map as no local file.
     */
    HashMap<String, String> tryLocalPPTFile();

    boolean enablePlaybackQuestionAnswer();

    boolean enablePlaybackQuizAndAnswer();

    IUserModel getCurrentUser();

    IUserModel getTeacherUser();

    ChatVM getChatVM();

    DocListVM getDocListVM();

    OnlineUserVM getOnlineUserVM();

    ToolBoxVM getToolBoxVM();

    PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface pptFragment);

    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    Observable<LPKVModel> getObservableOfBroadcast();

    Observable<Boolean> getObservableOfPlayMedia();

    Observable<Integer> getObservableOfUserNumberChange();

    Observable<Boolean> getObservableOfVideoStatus();

    void quitRoom();

    void requestAnnouncement();

    void setMessageModeTAOnly(boolean isOnly);
}
