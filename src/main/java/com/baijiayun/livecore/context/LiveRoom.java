/*
 * Declares the API a live room offers once launched: getters for room and user state, request
 * methods that send commands, and RxJava Observable getters for pushed events. Many states come as
 * a trio of names: a getter for the current value, a request method and an Observable for changes,
 * such as forbid-all-audio, raise-hand, player view and paint colors. It also hands out
 * per-feature view models and the player and recorder. LaunchQueueListener calls same-named
 * methods on LiveRoomImpl for the auto cloud record status and the chat and online-user view
 * models.
 */
package com.baijiayun.livecore.context;

import androidx.annotation.Nullable;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPUploadScreenshotResult;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.H5CoursewareVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.QuizVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.SurveyVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播间管理类
 */
public interface LiveRoom {

    /**
     * Display label for the teacher role; getCustomizeAssistantLabel is the matching label for
     * assistants.
     */
    String getCustomizeTeacherLabel();

    String getCustomizeAssistantLabel();

    String getRoomTitle();

    LPConstants.LPRoomType getRoomType();

    /**
     * The room id is a long, and getRoomStartTime is also a long.
     */
    long getRoomId();

    long getRoomStartTime();

    String getAVLogFilePath();

    LPFeatureConfig getFeatureConfig();

    IUserModel getCurrentUser();

    /**
     * A stream of the real start time as Long values, separate from the getRoomStartTime value.
     */
    Observable<Long> getObservableOfRealStartTime();

    Observable<Boolean> getObservableOfIsSelfChatForbid();

    /**
     * A count of current users; getObservableOfUserNumberChange pushes later counts as Integer
     * values.
     */
    int getCurrentUserCount();

    Observable<Integer> getObservableOfUserNumberChange();

    String getRoomBackgroundUrl();//获取直播间背景图

    LPConstants.TemplateType getTemplateType();//获取直播间模式

    IUserModel getTeacherUser();//教师

    IUserModel getPresenterUser();

    boolean getStudentSwitchPPTState();

    // 教室内事件回调
    void setOnLiveRoomListener(OnLiveRoomListener listener);

    /**
     * The roll-call listener is set separately from the room listener above.
     */
    void setOnRollCallListener(OnPhoneRollCallListener listener);

    /**
     * Registers a listener for WebRTC stream statistics, together with an int interval.
     */
    void setOnWebrtcStreamStats(int interval, OnWebrtcStreamStatsListener listener);

    // 提供与进出教室相关事件接口
    void quitRoom();

    /**
     * The result is an LPError value rather than void; the overload below also takes an int id.
     */
    LPError changeRoomAnnouncement(String title, String content);

    LPError changeRoomAnnouncement(int id, String title, String content);

    void requestClassStart();

    void requestClassEnd();

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    /**
     * Deprecated; getObservableOfUserOutWithUserModel emits a whole IUserModel instead of a
     * String.
     */
    @Deprecated
    Observable<String> getObservableOfUserOut();

    Observable<IUserModel> getObservableOfUserOutWithUserModel();

    Observable<IUserInModel> getObservableOfUserIn();

    Observable<Integer> getObservableOfClassStart();

    Observable<Integer> getObservableOfClassEnd();

    Observable<String> getObservableOfKickOut();

    Observable<String> getObservableOfMuteAllMicInDualTeacher();

    Observable<ILoginConflictModel> getObservableOfLoginConflict();

    Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch();

    /**
     * Deprecated, while sendPresenterUplinkLossRate still takes the same LPPresenterLossRateModel
     * type.
     */
    @Deprecated
    Observable<LPPresenterLossRateModel> getObservableOfLPPresenterLossRate();

    void quickMuteAllStudentMic(boolean isForbid);

    Observable<Boolean> getObservableOfQuickMuteAllStudentMic();

    /**
     * Both forbid requests return an LPError, paired by name with
     * getObservableOfForbidAllChatStatus and getObservableOfForbidChat.
     */
    LPError requestForbidAllChat(boolean isForbid);

    LPError forbidChat(IUserModel studentId, long second);

    Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus();

    Observable<IForbidChatModel> getObservableOfForbidChat();

    /**
     * Snapshot getter, change stream and request method, all for the same LPPlayerViewUpdateModel
     * type.
     */
    LPPlayerViewUpdateModel getPlayerViewUpdate();

    Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate();

    void requestPlayerViewUpdate(LPPlayerViewUpdateModel playerViewUpdate);

    Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate();

    void sendJSCommonRoomRequest(String jsonString);

    boolean isTeacher();

    // 发送本端上行丢包率
    void sendPresenterUplinkLossRate(LPPresenterLossRateModel model);

    // 获取/设置 教室布局
    void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode roomLayoutMode);

    /**
     * Getter for the current layout mode, paired with requestRoomLayoutSwitch and
     * getObservableOfRoomLayoutSwitch.
     */
    LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe();

    // 发送提问
    LPError sendQuestion(String jsonString);

    // 请求问题列表的回调
    Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue();

    // 加载更多问题
    LPError loadMoreQuestions();

    // 分组讨论的请求与通知
    void requestDivideGroup(LPDivideGroupModel model);

    Observable<LPDivideGroupModel> getObservableOfDivideGroup();

    // 是否为分组的老师或助教
    boolean isGroupTeacherOrAssistant();

    // 是否为父房间
    boolean isParentRoom();

    // 分组ID
    int getGroupId();

    // 是否同步PPT和视频
    boolean isSyncPPTVideo();

    boolean isClassStarted();

    String getWebRTCToken();

    /**
     * An int status; LaunchQueueListener schedules the delayed AutoCloudRecordTask only when the
     * same-named method on LiveRoomImpl returns 1.
     */
    int getAutoStartCloudRecordStatus();

    int  getMaxActiveUsers();

    int  getMaxBackUpUsers();

    @Nullable
    LPError requestBroadcastCache(String key);

    @Nullable
    LPError sendBroadcast(String key, Object model, boolean toCache);

    /**
     * Overloads taking either a boolean or an LPConstants.CloudRecordStatus value.
     */
    LPError requestCloudRecord(boolean status);

    LPError requestCloudRecord(LPConstants.CloudRecordStatus status);

    boolean isShowEvaluation();

    /** The evaluation page the room names, shown when isShowEvaluation. */
    String getEvaluationUrl();

    boolean isGenerateCourseReport();

    // 是否为试听
    boolean isAudition();

    /**
     * Three overloads: no argument, an int room type, or a boolean isOnlyChat flag.
     */
    void requestAnnouncement();

    void requestAnnouncement(int roomType);

    void requestAnnouncement(boolean isOnlyChat);

    String getWhiteboardBackgroundUrl();

    //获取自动打开摄像头状态
    boolean getAutoOpenCameraStatus();

    LPConstants.LPMediaType getRoomMediaType();

    String[] getAuditionTip();

    /**
     * Both take an LPLaunchListener, the callback type to which the launch queue reports steps,
     * errors and success.
     */
    void reconnect(LPLaunchListener launchListener);

    void switchRoom(LPLaunchListener launchListener);

    LPAdminAuthModel getAdminAuth();

    Observable<LPAdminAuthModel> getObservableOfAdminAuth();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    /**
     * The award request takes a user number and a map of LPAwardUserInfo keyed by String;
     * getObservableOfAward streams LPInteractionAwardModel.
     */
    void requestAward(String userNumber, HashMap<String, LPAwardUserInfo> userInfos);

    Observable<LPInteractionAwardModel> getObservableOfAward();

    /**
     * Request and response for a speak invite, with a String reason and a media-device flag.
     */
    void sendSpeakInviteReq(String reason, boolean isMediaDevice);

    Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes();

    // 讲师主动邀请上台
    void sendSpeakInvite(int status);

    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    // 屏幕共享屏幕状态更新
    Observable<Boolean> getObservableOfShareDesktop();

    /**
     * Class switch and reconnect events are pushed as Integer values.
     */
    Observable<Integer> getObservableOfClassSwitch();

    Observable<Integer> getObservableOfReconnected();

    // 红包
    Observable<LPShortResult>requestCloudRobRedPacket(int requestId);

    /**
     * Like requestCloudRobRedPacket, it takes an int requestId and returns an Observable of
     * LPShortResult.
     */
    Observable<LPShortResult>requestCloudRedPacketRankList(int requestId);

    Observable<LPShortResult>requestRedPacketStudent();

    Observable<LPRedPacketModel> getObservableOfRedPacket();

    /**
     * Broadcast and broadcast-cache streams both emit LPKVModel, and match requestBroadcastCache
     * and sendBroadcast by name.
     */
    Observable<LPKVModel> getObservableOfBroadcast();

    Observable<LPKVModel> getObservableOfBroadcastCache();

    Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser();

    Observable<LPResRoomDebugModel> getObservableOfDebug();

    Observable<IGiftModel> getObservableOfGift();

    /**
     * Takes a float hour and an int giftId; getObservableOfGift streams IGiftModel.
     */
    void sendGift(float hour, int giftId);

    Observable<IFreeCallResultModel> requestFreeCall();

    /**
     * The forbid-list request returns void; getObservableOfForbidList is the paired stream of
     * LPResRoomForbidListModel.
     */
    Observable<LPResRoomForbidListModel> getObservableOfForbidList();

    void requestForbidList();

    /**
     * Three dual-teacher interaction streams share the LPDualTeacherInteractionModel type; the
     * star change stream emits a String.
     */
    Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionBomb();

    Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionGold();

    Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionLike();

    Observable<String> getDualTeacherUserStarChange();

    boolean isWWWEnvironment();

    boolean isProEnvironment();

    /**
     * Stream for the PPT video switch, paired with requestPPTVideoSwitch below.
     */
    Observable<Boolean> getObservableOfPPTVideoSwitch();

    Observable<LPExpReportProgressModel> requestExpReportProgress();

    Observable<LPExpReportTaskModel> requestExpReportTask();

    void requestPPTVideoSwitch(boolean isOpen);

    /**
     * Deprecated boolean getter.
     */
    @Deprecated
    boolean isMixModeOn();

    /**
     * Current close-background URL, with a stream for changes to it.
     */
    String getTeacherVideoCloseBackgroundUrl();

    Observable<String> getObservableOfTeacherVideoCloseBackgroundUrl();

    Observable<Boolean> getObservableOfPlayMedia();

    String getCustomerSupportDefaultExceptionMessage();

    boolean isUseWebRTC();

    /**
     * Uses the DualStreamType from the BJY RTC engine's common definitions.
     */
    void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType);

    boolean isQuit();

    /**
     * Current forbid-all-audio state, request method and change stream for the same flag.
     */
    boolean getForbidAllAudioStatus();

    void requestForbidAllAudio(boolean isForbidAllAudio);

    boolean getForbidAllChatStatus();

    /**
     * Forbid status for one LPConstants.LPForbidChatType, unlike getForbidAllChatStatus, which
     * takes no argument.
     */
    boolean getForbidStatus(LPConstants.LPForbidChatType userType);

    Observable<Boolean> getObservableOfForbidAllAudioStatus();

    /**
     * The user to kick out is given as a String.
     */
    void requestKickOutUser(String user);

    /**
     * Takes an LPQuestionPubTriggerModel; getObservableOfQuestionPublish streams
     * LPQuestionPubModel.
     */
    void requestQuestionPub(LPQuestionPubTriggerModel model);

    Observable<LPQuestionPubModel> getObservableOfQuestionPublish();

    /**
     * The boolean getter and its deprecated stream give only on/off; the ...2 variants carry an
     * LPRecordValueModel.
     */
    boolean getCloudRecordStatus();

    @Deprecated
    Observable<Boolean> getObservableOfCloudRecordStatus();

    LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2();

    Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2();

    /**
     * Checks on cloud record permission and start processing return one-shot Observables of
     * response models.
     */
    Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed();

    Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing();

    /**
     * Raise-hand trio: a change stream, a request method and a current-state getter for the same
     * flag.
     */
    Observable<Boolean> getObservableOfForbidRaiseHand();

    void requestForbidRaiseHand(boolean isForbidRaiseHand);

    boolean getForbidRaiseHandStatus();

    Observable<LPPlaybackProcessStatusModel> requestPlaybackProcessStatus();

    /**
     * Whether loadMoreQuestions has further questions to fetch.
     */
    boolean isHasMoreQuestions();

    boolean isTeacherOrAssistant();

    /**
     * The paint color trio shares a Map<String, String> type for request, stream and current
     * value.
     */
    void requestAuthPaintColor(Map<String, String> colorList);

    Observable<Map<String, String>> getObservableOfAuthPaintColor();

    Map<String, String> getAuthPaintColor();

    Observable<Boolean> getObservableOfQuestionForbidStatus();

    /**
     * Small-class template type and the user's position in it, as an enum and a String.
     */
    LPConstants.SmallClassTemplateType getSmallClassTemplateType();

    String getSmallClassUserPosition();

    // 上传截图
    Observable<LPUploadScreenshotResult> uploadScreenshot(String userNumber, String result, String cutId, String signature, String ts, String nonce, int width, int height, int index, String roomSession);

    // H5课件控制器
    H5CoursewareVM getH5CoursewareVM();
    // Quiz考试系统
    QuizVM getQuizVM();
    // 问卷控制器
    SurveyVM getSurveyVM();

    /**
     * getRecorder is generic, so the caller's target type fixes T, which must extend LPRecorder.
     */
    LPPlayer getPlayer();
    <T extends LPRecorder> T getRecorder();

    // 教室内 工具箱
    ToolBoxVM getToolBoxVM();
    // 教室内 聊天
    ChatVM getChatVM();
    // 教室内 文档
    DocListVM getDocListVM();
    // 教室内 在线用户
    OnlineUserVM getOnlineUserVM();
    // 教室内 发言队列
    SpeakQueueVM getSpeakQueueVM();
    // 教室内 白板相关操作
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener receiverListener);
    // 媒体VM
    LPMediaViewModel getMediaViewModel();

    /**
     * Expressions are returned as a List of LPExpressionModel.
     */
    List<LPExpressionModel> getExpressions();
}
