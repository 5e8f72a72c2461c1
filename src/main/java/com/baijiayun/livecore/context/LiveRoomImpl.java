/*
 * Implements the live room over one room-server connection held by the SDK context. launch clears
 * any earlier run and queues the LaunchTask steps. Those steps fill the SDK context with room info
 * and put the media objects into this class's package-private fields, which the getters return.
 * Requests build a JSON signal stamped with the current user and send it. Observables map server
 * signals of given message types into Gson models. One-shot requests pair a send with the first
 * echo from the current user. Point-in-time getters read the latest cached signal of a type and
 * fall back to room info or a default.
 */
package com.baijiayun.livecore.context;

import android.content.Context;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.LiveSDK;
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
import com.baijiayun.livecore.models.LPUserModel;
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
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomFreeCallResultModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.H5CoursewareVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.QuizVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.SurveyVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.impl.LPChatViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPH5CoursewareViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUserViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPQuizViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSurveyViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPToolBoxViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPAVManagerImpl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live room. Entering runs the launch steps through a task queue; after that every request is
 * a signal sent on the room connection, every observable is the server's signals of one kind as
 * their model, and every getter reads the room's data or its latest state.
 */
public class LiveRoomImpl implements LiveRoom {
    /**
     * Shared Gson used for every signal-to-model and value-to-JSON conversion in this class.
     */
    private static final Gson gson = new Gson();

    /**
     * Queue of the current launch. Both launch and quitRoom call stop on it before anything else,
     * so steps of an earlier launch do not keep running.
     */
    LPSDKTaskQueue taskQueue;
    /**
     * Set to 0 on every launch.
     */
    int reconnectCount;
    /**
     * Disposed by both launch and quitRoom, so a pending retry from an earlier run is cancelled.
     */
    Disposable retryDisposable;
    final LPSDKContext sdkContext;
    LPMediaViewModel mediaViewModel;
    LPPlayer player;
    LPRecorder recorder;
    LPAVManagerImpl avManager;

    private final BJNetRequestManager requestManager = new BJNetRequestManager(new BJNetworkClient(null));
    /**
     * Form fields for the enter-room POST. Entries stay across calls, and each enter method
     * overwrites only the keys it puts. For example, a sign put by enterRoomWithSign remains if
     * enterRoomWithCode is called later.
     */
    private final Map<String, String> enterParams = new HashMap<>();
    /**
     * True from quitRoom until the next launch. The disconnect watcher reads it to tell a
     * requested leave from a lost connection.
     */
    private boolean isQuit;
    /**
     * A PublishSubject, so a subscriber gets only the reconnect counts emitted after it
     * subscribes.
     */
    private final PublishSubject<Integer> reconnected = PublishSubject.create();
    /**
     * Counts successful reconnects over this object's whole life; launch does not reset it.
     */
    private int reconnectedCount;
    private Disposable disconnectDisposable;
    private OnPhoneRollCallListener rollCallListener;
    /**
     * Kept with the interval below so MediaTask can pass both to a manager made after they were
     * set.
     */
    OnWebrtcStreamStatsListener webrtcStreamStatsListener;
    int webrtcStreamStatsInterval;
    /**
     * Null means no choice was made; MediaTask then leaves the manager's default alone.
     */
    BJYRtcCommon.DualStreamType remoteDefaultVideoStreamType;
    private LPChatViewModel chatVM;
    private LPOnlineUserViewModel onlineUserVM;
    private LPDocListViewModel docListVM;
    private LPH5CoursewareViewModel h5CoursewareVM;
    private LPToolBoxViewModel toolBoxVM;
    private LPSpeakQueueViewModel speakQueueVM;
    private LPQuizViewModel quizVM;
    private LPSurveyViewModel surveyVM;

    /**
     * Only the SDK context is made here. The connection, room info and media come later from
     * launch.
     */
    public LiveRoomImpl(Context context) {
        sdkContext = new LPSDKContext(context);
    }

    //===================== launch =====================

    public void enterRoomWithSign(long roomId, int group, String userNumber, String userName, LPConstants.LPUserType userType, String avatar, String sign, LPLaunchListener listener) {
        enterParams.put("room_id", String.valueOf(roomId));
        // Negative group numbers are sent as 0; for example, group -1 becomes "0".
        enterParams.put("group", String.valueOf(Math.max(group, 0)));
        enterParams.put("sign", sign);
        putUser(userNumber, userName, userType, avatar);
        launch(listener);
    }

    public void enterRoomWithCode(String code, String userName, LPLaunchListener listener) {
        enterParams.put("code", code);
        // Puts the name directly instead of through putUser, so this call adds no user_type or
        // user_avatar.
        enterParams.put("user_name", userName);
        launch(listener);
    }

    public void enterRoomWithCodeAndUser(String code, String userName, LPConstants.LPUserType userType, String avatar, LPLaunchListener listener) {
        enterParams.put("code", code);
        // Passes a null number, so putUser leaves any user_number already in enterParams as it
        // was.
        putUser(null, userName, userType, avatar);
        launch(listener);
    }

    private void putUser(String number, String name, LPConstants.LPUserType type, String avatar) {
        // A null number, type or avatar is skipped rather than sent. The name is put even when it
        // is null.
        if (number != null) enterParams.put("user_number", number);
        enterParams.put("user_name", name);
        if (type != null) enterParams.put("user_type", String.valueOf(type.getType()));
        if (avatar != null) enterParams.put("user_avatar", avatar);
    }

    /**
     * Called by LoginTask. Each call builds a new POST from whatever enterParams holds at that
     * moment.
     */
    BJNetCall newEnterRoomCall() {
        return requestManager.newPostCall(sdkContext.getApiBaseUrl() + "/room/enter", BJRequestBody.createWithFormEncode(enterParams), null);
    }

    String getSign() {
        // Null unless enterRoomWithSign put a sign. LoginTask passes this value to the log helper.
        return enterParams.get("sign");
    }

    private void launch(LPLaunchListener listener) {
        // Order matters: the earlier run's watchers and queue are stopped before the state is
        // reset, so nothing from a previous launch can report into the new listener.
        LPRxUtils.dispose(disconnectDisposable);
        LPRxUtils.dispose(retryDisposable);
        if (taskQueue != null) taskQueue.stop();
        isQuit = false;
        reconnectCount = 0;
        sdkContext.setLaunchListener(listener);
        // The listener is stored in the SDK context and also wrapped by LaunchQueueListener, which
        // receives the queue's progress.
        taskQueue = new LPSDKTaskQueue(new LaunchQueueListener(this, listener));
        // Steps run in this order, and each relies on the one before. For example, EnterRoomTask
        // reads the server address and token that LoginTask stored.
        taskQueue.addTask(new LaunchTask.PreloadTask(this))
                .addTask(new LaunchTask.LoginTask(this))
                .addTask(new LaunchTask.EnterRoomTask(this))
                .addTask(new LaunchTask.WebRtcTask(this))
                .addTask(new LaunchTask.MediaTask(this));
        taskQueue.start();
    }

    /**
     * A refusal by the server (4xx) will not change on retrying; other errors, such as an
     * unreachable or busy server, may.
     */
    boolean isRetryImmediatelyError(LPError error) {
        // For example, codes 400 through 499 give true, while 500 and -1 give false.
        return error.getCode() >= 400 && error.getCode() < 500;
    }

    /** Watches the room connection: a loss the user did not ask for is reported as error -34. */
    void afterLaunchSuccess() {
        // The subscription is kept in disconnectDisposable so the next launch or quitRoom disposes
        // it. Nothing is reported when no room error listener is set.
        disconnectDisposable = server().getObservableOfDisconnect().subscribe(byServer -> {
            if (!isQuit && sdkContext.getRoomErrorListener() != null) {
                sdkContext.getRoomErrorListener().onError(new LPError(-34, "room server disconnected"));
            }
        });
    }

    public String getRoomToken() {
        // Reads the token that LoginTask stored in room info.
        return sdkContext.getRoomInfo().token;
    }

    @Override
    public void reconnect(LPLaunchListener launchListener) {
        // Wraps the caller's listener so each successful relaunch also bumps and emits the
        // reconnect count. A null caller listener is allowed.
        launch(new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
                if (launchListener != null) launchListener.onLaunchSteps(step, totalStep);
            }

            @Override
            public void onLaunchError(LPError error) {
                if (launchListener != null) launchListener.onLaunchError(error);
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                // Pre-increment, so the first successful reconnect emits 1, the second 2, and so
                // on.
                reconnected.onNext(++reconnectedCount);
                if (launchListener != null) launchListener.onLaunchSuccess(liveRoom);
            }
        });
    }

    /** Enters again with the same user; the server puts the user in the room they now belong to. */
    @Override
    public void switchRoom(LPLaunchListener launchListener) {
        launch(launchListener);
    }

    @Override
    public void quitRoom() {
        // isQuit is set first, so a disconnect caused by the teardown below is not reported as an
        // error.
        isQuit = true;
        LPRxUtils.dispose(disconnectDisposable);
        LPRxUtils.dispose(retryDisposable);
        if (taskQueue != null) taskQueue.stop();
        if (avManager != null) avManager.release();
        // Nulled after release so the next launch's MediaTask does not release the same manager a
        // second time.
        avManager = null;
        if (onlineUserVM != null) onlineUserVM.destroy();
        sdkContext.onDestroy();
    }

    @Override
    public boolean isQuit() {
        return isQuit;
    }

    //===================== signals =====================

    private LPRoomServer server() {
        return sdkContext.getRoomServer();
    }

    private LPEnterRoomNative info() {
        return sdkContext.getRoomInfo();
    }

    private JsonObject latest(String messageType) {
        // Latest signal of the type cached by the global view model. Callers treat null as "none
        // has arrived yet".
        return sdkContext.getGlobalVM().getLatest(messageType);
    }

    private boolean latestFlag(String messageType, String key) {
        JsonObject signal = latest(messageType);
        // False when no signal has arrived; otherwise the boolean under key, so {"forbid":true}
        // gives true.
        return signal != null && signal.get(key).getAsBoolean();
    }

    /** Sends a signal from the current user with the given keys and values. */
    private void send(String messageType, Object... keyValues) {
        // Sends without checking the connection, unlike sendChecked.
        server().send(signal(messageType, keyValues));
    }

    private JsonObject signal(String messageType, Object... keyValues) {
        JsonObject signal = LPRoomServer.signal(messageType);
        // Every signal built here carries the current user, serialized by Gson, under the from
        // key.
        signal.add("from", gson.toJsonTree(getCurrentUser()));
        // Arguments alternate key then value: signal("x", "a", 1, "b", true) adds a=1 and b=true.
        // An odd count throws ArrayIndexOutOfBoundsException. A non-String key throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            signal.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        return signal;
    }

    /** The first connection error to send a signal over, or null when it can be sent. */
    private LPError sendChecked(String messageType, Object... keyValues) {
        // Only the connection is checked. When it is down, nothing is sent and the error is
        // returned to the caller.
        if (!server().isConnected()) {
            return new LPError(-7, "room server not connected");
        }
        send(messageType, keyValues);
        return null;
    }

    private <T> Observable<T> observe(Class<T> model, String... messageTypes) {
        // Maps the whole signal object, not a sub-key, into one model per signal of any of the
        // listed types.
        return server().getObservableOf(messageTypes).map(signal -> gson.fromJson(signal, model));
    }

    private boolean fromSelf(JsonObject signal) {
        // Compares from.number with the current user's number. A signal with no from key never
        // matches.
        return signal.has("from") && getCurrentUser().getNumber().equals(signal.getAsJsonObject("from").get("number").getAsString());
    }

    private boolean toSelf(JsonObject signal, String key) {
        // The key may hold a user object or a bare number string, and both are compared by number.
        // For example, "user_number":"42" and "to":{"number":"42"} both match user 42.
        return getCurrentUser().getNumber().equals(signal.get(key).isJsonObject()
                ? signal.getAsJsonObject(key).get("number").getAsString() : signal.get(key).getAsString());
    }

    /** Sends a request and gives the room's pass of it back, as the request's result. */
    private <T> Observable<T> request(Class<T> model, String messageType, Object... keyValues) {
        // mergeWith subscribes to the signal source before running the send, so the echo cannot
        // arrive unheard. filter keeps only this user's signals, and take(1) completes after the
        // first. The merged result completes once both that reply and the send are done.
        return server().getObservableOf(messageType).filter(this::fromSelf).take(1)
                .map(signal -> gson.fromJson(signal, model))
                .mergeWith(Completable.fromAction(() -> send(messageType, keyValues)));
    }

    //===================== room data =====================

    @Override
    public String getCustomizeTeacherLabel() {
        return info().customizeTeacherLabel;
    }

    @Override
    public String getCustomizeAssistantLabel() {
        return info().customizeAssistantLabel;
    }

    @Override
    public String getRoomTitle() {
        return info().title;
    }

    @Override
    public LPConstants.LPRoomType getRoomType() {
        return info().roomType;
    }

    @Override
    public long getRoomId() {
        return info().roomId;
    }

    @Override
    public long getRoomStartTime() {
        return info().startTime;
    }

    /** The folder WebRtcTask writes this room's RTC log to. */
    @Override
    public String getAVLogFilePath() {
        // Computed on each call from the app's external files directory.
        return sdkContext.getContext().getExternalFilesDir(null) + "/bjyLogFile";
    }

    @Override
    public LPFeatureConfig getFeatureConfig() {
        return info().featureConfig;
    }

    @Override
    public IUserModel getCurrentUser() {
        return sdkContext.getCurrentUser();
    }

    @Override
    public String getRoomBackgroundUrl() {
        return info().backgroundUrl;
    }

    @Override
    public LPConstants.TemplateType getTemplateType() {
        return info().templateType;
    }

    @Override
    public IUserModel getTeacherUser() {
        return sdkContext.getTeacherUser();
    }

    @Override
    public IUserModel getPresenterUser() {
        JsonObject presenter = latest("presenter_change");
        // Before any presenter_change signal, the teacher counts as presenter. After one arrives,
        // its user object is parsed.
        return presenter == null ? getTeacherUser() : gson.fromJson(presenter.get("user"), LPUserModel.class);
    }

    @Override
    public boolean getStudentSwitchPPTState() {
        return info().studentSwitchPPT;
    }

    @Override
    public boolean isTeacher() {
        return getCurrentUser().getType() == LPConstants.LPUserType.Teacher;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        return isTeacher() || getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public boolean isGroupTeacherOrAssistant() {
        // True only for a teacher or assistant whose group is above 0; group 0 gives false.
        return isTeacherOrAssistant() && getGroupId() > 0;
    }

    @Override
    public boolean isParentRoom() {
        return info().parentRoomId == 0;
    }

    @Override
    public int getGroupId() {
        // Read from the current user model held by the SDK context.
        return getCurrentUser().getGroup();
    }

    @Override
    public boolean isSyncPPTVideo() {
        return info().syncPPTVideo;
    }

    @Override
    public String getWebRTCToken() {
        return info().webrtcToken;
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        return info().autoStartCloudRecord;
    }

    @Override
    public int getMaxActiveUsers() {
        return info().maxActiveUsers;
    }

    @Override
    public int getMaxBackUpUsers() {
        return info().maxBackupUsers;
    }

    @Override
    public boolean isShowEvaluation() {
        return info().showEvaluation;
    }

    @Override
    public String getEvaluationUrl() {
        return info().evaluationUrl;
    }

    @Override
    public boolean isGenerateCourseReport() {
        return info().generateCourseReport;
    }

    @Override
    public boolean isAudition() {
        return info().audition;
    }

    @Override
    public String[] getAuditionTip() {
        return info().auditionTip;
    }

    @Override
    public String getWhiteboardBackgroundUrl() {
        return info().whiteboardBackgroundUrl;
    }

    @Override
    public boolean getAutoOpenCameraStatus() {
        return info().autoOpenCamera;
    }

    @Override
    public LPConstants.LPMediaType getRoomMediaType() {
        return info().mediaType;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return info().partnerConfig;
    }

    @Override
    public boolean isWWWEnvironment() {
        // Compares against the SDK-wide prefix, so the answer is the same for every room.
        return "www".equals(LiveSDK.customAPIPrefix);
    }

    @Override
    public boolean isProEnvironment() {
        return LiveSDK.getDeployType() == LPConstants.LPDeployType.Product;
    }

    @Override
    public boolean isMixModeOn() {
        return info().mixMode;
    }

    @Override
    public String getCustomerSupportDefaultExceptionMessage() {
        return info().customerSupportMessage;
    }

    @Override
    public boolean isUseWebRTC() {
        return info().useWebRTC;
    }

    @Override
    public LPConstants.SmallClassTemplateType getSmallClassTemplateType() {
        return info().smallClassTemplateType;
    }

    @Override
    public String getSmallClassUserPosition() {
        return info().smallClassUserPosition;
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        return info().expressions;
    }

    //===================== listeners =====================

    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        // Stored in the SDK context rather than here, where code that shares that context can
        // reach it.
        sdkContext.setRoomListener(listener);
    }

    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener listener) {
        rollCallListener = listener;
    }

    @Override
    public void setOnWebrtcStreamStats(int interval, OnWebrtcStreamStatsListener listener) {
        // Stored for later launches, and applied at once when media is already set up. Before
        // MediaTask runs, only the fields change.
        webrtcStreamStatsInterval = interval;
        webrtcStreamStatsListener = listener;
        if (avManager != null) avManager.setStreamStatsListener(interval, listener);
    }

    @Override
    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        // Same pattern as the stream-stats listener: kept for MediaTask and forwarded to a manager
        // that already exists.
        remoteDefaultVideoStreamType = streamType;
        if (avManager != null) avManager.setRemoteDefaultVideoStreamType(streamType);
    }

    //===================== users =====================

    @Override
    public int getCurrentUserCount() {
        JsonObject count = latest("user_count_change");
        // 0 until the first user_count_change signal arrives.
        return count == null ? 0 : count.get("count").getAsInt();
    }

    @Override
    public Observable<Integer> getObservableOfUserNumberChange() {
        return server().getObservableOf("user_count_change").map(signal -> signal.get("count").getAsInt());
    }

    @Override
    public Observable<String> getObservableOfUserOut() {
        // Derived from the user-out model stream, so both streams emit for the same signals.
        return getObservableOfUserOutWithUserModel().map(IUserModel::getUserId);
    }

    @Override
    public Observable<IUserModel> getObservableOfUserOutWithUserModel() {
        // The user object sits under the user key of the signal, not at its top level.
        return server().getObservableOf("user_out").map(signal -> gson.fromJson(signal.get("user"), LPUserModel.class));
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        // map(model -> model) only widens the element type to the interface the API returns; the
        // same idiom appears in later methods.
        return observe(LPResRoomUserInModel.class, "user_in").map(model -> model);
    }

    @Override
    public void requestKickOutUser(String user) {
        // Sends user_number, the same key that getObservableOfKickOut compares with the current
        // user.
        send("kick_out", "user_number", user);
    }

    @Override
    public Observable<String> getObservableOfKickOut() {
        // Only kicks aimed at this user pass. Each one emits the name of the sender.
        return server().getObservableOf("kick_out").filter(signal -> toSelf(signal, "user_number"))
                .map(signal -> signal.getAsJsonObject("from").get("name").getAsString());
    }

    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        return observe(LPResRoomLoginConflictModel.class, "login_conflict").map(model -> model);
    }

    @Override
    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return observe(LPResRoomBlockedUserModel.class, "blocked_user");
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfDebug() {
        return observe(LPResRoomDebugModel.class, "debug");
    }

    @Override
    public LPAdminAuthModel getAdminAuth() {
        JsonObject auth = latest("admin_auth");
        // The latest admin_auth signal wins. Until one arrives, the value from room info is used.
        return auth == null ? info().adminAuth : gson.fromJson(auth, LPAdminAuthModel.class);
    }

    @Override
    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return observe(LPAdminAuthModel.class, "admin_auth");
    }

    //===================== class =====================

    @Override
    public void requestClassStart() {
        // The start time is this device's clock, in milliseconds.
        send("class_start", "start_time", System.currentTimeMillis());
    }

    @Override
    public void requestClassEnd() {
        send("class_end");
    }

    @Override
    public boolean isClassStarted() {
        JsonObject state = latest("class_start");
        // True only when a cached signal exists and its message_type is class_start.
        return state != null && state.get("message_type").getAsString().equals("class_start");
    }

    @Override
    public Observable<Long> getObservableOfRealStartTime() {
        return server().getObservableOf("class_start").map(signal -> signal.get("start_time").getAsLong());
    }

    /** Emits the number of users in the room as the class starts. */
    @Override
    public Observable<Integer> getObservableOfClassStart() {
        // The count comes from the cached user count when the signal arrives, not from the
        // class_start signal itself.
        return server().getObservableOf("class_start").map(signal -> getCurrentUserCount());
    }

    @Override
    public Observable<Integer> getObservableOfClassEnd() {
        return server().getObservableOf("class_end").map(signal -> getCurrentUserCount());
    }

    @Override
    public Observable<Integer> getObservableOfClassSwitch() {
        return server().getObservableOf("class_switch").map(signal -> signal.get("room_id").getAsInt());
    }

    /** Emits how many reconnects have succeeded, at each. */
    @Override
    public Observable<Integer> getObservableOfReconnected() {
        // Returns the subject itself; reconnect is what feeds it.
        return reconnected;
    }

    //===================== announcement =====================

    @Override
    public LPError changeRoomAnnouncement(String title, String content) {
        return sendChecked("notice_change", "title", title, "content", content);
    }

    @Override
    public LPError changeRoomAnnouncement(int id, String title, String content) {
        // Same signal as the overload above, with the announcement's id added.
        return sendChecked("notice_change", "id", id, "title", title, "content", content);
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        // Both the pushed change and the reply to requestAnnouncement map to the same model.
        return observe(LPResRoomNoticeModel.class, "notice_change", "notice_res").map(model -> model);
    }

    @Override
    public void requestAnnouncement() {
        send("notice_req");
    }

    @Override
    public void requestAnnouncement(int roomType) {
        send("notice_req", "room_type", roomType);
    }

    @Override
    public void requestAnnouncement(boolean isOnlyChat) {
        send("notice_req", "only_chat", isOnlyChat);
    }

    //===================== forbids =====================

    @Override
    public LPError requestForbidAllChat(boolean isForbid) {
        return sendChecked("forbid_all_chat", "forbid", isForbid);
    }

    @Override
    public boolean getForbidAllChatStatus() {
        return latestFlag("forbid_all_chat", "forbid");
    }

    @Override
    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        return observe(LPRoomForbidChatResult.class, "forbid_all_chat");
    }

    /** Students may not chat while the whole room is forbidden; teachers and assistants may. */
    @Override
    public boolean getForbidStatus(LPConstants.LPForbidChatType userType) {
        return getForbidAllChatStatus() && !isTeacherOrAssistant();
    }

    @Override
    public LPError forbidChat(IUserModel student, long second) {
        // The whole user model is serialized under to, and getObservableOfIsSelfChatForbid later
        // compares its number.
        return sendChecked("forbid_chat", "to", student, "duration", second);
    }

    @Override
    public Observable<IForbidChatModel> getObservableOfForbidChat() {
        return observe(LPResRoomForbidChatModel.class, "forbid_chat").map(model -> model);
    }

    @Override
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        // Only forbids aimed at this user pass. A positive duration gives true and 0 or less gives
        // false; for example, 60 gives true.
        return observe(LPResRoomForbidChatModel.class, "forbid_chat")
                .filter(model -> getCurrentUser().getNumber().equals(model.to.number)).map(model -> model.duration > 0);
    }

    @Override
    public void requestForbidList() {
        send("forbid_list_req");
    }

    @Override
    public Observable<LPResRoomForbidListModel> getObservableOfForbidList() {
        return observe(LPResRoomForbidListModel.class, "forbid_list_res");
    }

    @Override
    public void requestForbidAllAudio(boolean isForbidAllAudio) {
        send("forbid_all_audio", "forbid", isForbidAllAudio);
    }

    @Override
    public boolean getForbidAllAudioStatus() {
        return latestFlag("forbid_all_audio", "forbid");
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllAudioStatus() {
        return server().getObservableOf("forbid_all_audio").map(signal -> signal.get("forbid").getAsBoolean());
    }

    @Override
    public void requestForbidRaiseHand(boolean isForbidRaiseHand) {
        send("forbid_raise_hand", "forbid", isForbidRaiseHand);
    }

    @Override
    public boolean getForbidRaiseHandStatus() {
        return latestFlag("forbid_raise_hand", "forbid");
    }

    @Override
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return server().getObservableOf("forbid_raise_hand").map(signal -> signal.get("forbid").getAsBoolean());
    }

    @Override
    public void quickMuteAllStudentMic(boolean isForbid) {
        send("quick_mute", "forbid", isForbid);
    }

    @Override
    public Observable<Boolean> getObservableOfQuickMuteAllStudentMic() {
        return server().getObservableOf("quick_mute").map(signal -> signal.get("forbid").getAsBoolean());
    }

    @Override
    public Observable<String> getObservableOfMuteAllMicInDualTeacher() {
        // Emits the sender's number for each dual_teacher_mute_all signal.
        return server().getObservableOf("dual_teacher_mute_all").map(signal -> signal.getAsJsonObject("from").get("number").getAsString());
    }

    //===================== layout and views =====================

    @Override
    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode roomLayoutMode) {
        send("layout_switch", "layout", roomLayoutMode);
    }

    @Override
    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        JsonObject layout = latest("layout_switch");
        // Null until a layout_switch signal has arrived.
        return layout == null ? null : gson.fromJson(layout.get("layout"), LPConstants.RoomLayoutMode.class);
    }

    @Override
    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return server().getObservableOf("layout_switch").map(signal -> gson.fromJson(signal.get("layout"), LPConstants.RoomLayoutMode.class));
    }

    @Override
    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        JsonObject update = latest("player_view_update");
        return update == null ? null : gson.fromJson(update, LPPlayerViewUpdateModel.class);
    }

    @Override
    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return observe(LPPlayerViewUpdateModel.class, "player_view_update");
    }

    @Override
    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel playerViewUpdate) {
        // Uses the server's own send with the model rather than signal(), so no from key is added
        // here.
        server().send("player_view_update", playerViewUpdate);
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate() {
        JsonObject latest = latest("doc_view_update");
        Observable<LPDocViewUpdateModel> changes = observe(LPDocViewUpdateModel.class, "doc_view_update");
        // When a cached update exists, a new subscriber gets it first and then the later changes.
        return latest == null ? changes : changes.startWith(gson.fromJson(latest, LPDocViewUpdateModel.class));
    }

    @Override
    public void sendJSCommonRoomRequest(String jsonString) {
        // The parsed JSON is sent as given; nothing is added, so the caller supplies message_type
        // and every other key.
        server().send(gson.fromJson(jsonString, JsonObject.class));
    }

    @Override
    public void requestPPTVideoSwitch(boolean isOpen) {
        send("ppt_video_switch", "open", isOpen);
    }

    @Override
    public Observable<Boolean> getObservableOfPPTVideoSwitch() {
        return server().getObservableOf("ppt_video_switch").map(signal -> signal.get("open").getAsBoolean());
    }

    @Override
    public String getTeacherVideoCloseBackgroundUrl() {
        JsonObject background = latest("teacher_video_background");
        // The latest teacher_video_background signal overrides the URL from room info.
        return background == null ? info().teacherVideoCloseBackgroundUrl : background.get("url").getAsString();
    }

    @Override
    public Observable<String> getObservableOfTeacherVideoCloseBackgroundUrl() {
        return server().getObservableOf("teacher_video_background").map(signal -> signal.get("url").getAsString());
    }

    @Override
    public Observable<Boolean> getObservableOfShareDesktop() {
        // Goes through the media view model, which is set only once MediaTask has run.
        return getMediaViewModel().getObservableOfShareDesktop();
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return getMediaViewModel().getObservableOfPlayMedia();
    }

    //===================== questions and groups =====================

    @Override
    public LPError sendQuestion(String jsonString) {
        return sendChecked("question_send", "content", jsonString);
    }

    @Override
    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        // The TypeToken keeps the List element type that Gson would otherwise lose to erasure.
        return server().getObservableOf("question_pull_res")
                .map(signal -> gson.fromJson(signal.get("list"), new TypeToken<List<LPQuestionPullResItem>>() {}.getType()));
    }

    @Override
    public LPError loadMoreQuestions() {
        return sendChecked("question_pull_req");
    }

    @Override
    public boolean isHasMoreQuestions() {
        JsonObject last = latest("question_pull_res");
        // False until a reply arrives, and also false when the reply has no has_more key.
        return last != null && last.has("has_more") && last.get("has_more").getAsBoolean();
    }

    @Override
    public Observable<Boolean> getObservableOfQuestionForbidStatus() {
        return server().getObservableOf("question_forbid").map(signal -> signal.get("forbid").getAsBoolean());
    }

    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel model) {
        send("question_pub", "trigger", model);
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        return observe(LPQuestionPubModel.class, "question_pub");
    }

    @Override
    public void requestDivideGroup(LPDivideGroupModel model) {
        send("divide_group", "group", model);
    }

    @Override
    public Observable<LPDivideGroupModel> getObservableOfDivideGroup() {
        // Reads the group key, the same key requestDivideGroup puts the model under.
        return server().getObservableOf("divide_group").map(signal -> gson.fromJson(signal.get("group"), LPDivideGroupModel.class));
    }

    @Override
    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel model) {
        send("presenter_loss_rate", "loss", model);
    }

    @Override
    public Observable<LPPresenterLossRateModel> getObservableOfLPPresenterLossRate() {
        // Reads the loss key written by sendPresenterUplinkLossRate.
        return server().getObservableOf("presenter_loss_rate").map(signal -> gson.fromJson(signal.get("loss"), LPPresenterLossRateModel.class));
    }

    //===================== broadcast =====================

    @Override
    public LPError requestBroadcastCache(String key) {
        return sendChecked("broadcast_cache_req", "key", key);
    }

    @Override
    public LPError sendBroadcast(String key, Object model, boolean toCache) {
        // The value may be any object; Gson turns it into JSON under value, and toCache goes out
        // as the cache flag.
        return sendChecked("broadcast_send", "key", key, "value", model, "cache", toCache);
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return observe(LPKVModel.class, "broadcast_send");
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcastCache() {
        return observe(LPKVModel.class, "broadcast_cache_res");
    }

    //===================== cloud record =====================

    @Override
    public LPError requestCloudRecord(boolean status) {
        // true is sent as status 1 and false as 0, matching the status 1 that getCloudRecordStatus
        // reads as on.
        return sendChecked("cloud_record_change", "status", status ? 1 : 0);
    }

    @Override
    public LPError requestCloudRecord(LPConstants.CloudRecordStatus status) {
        // Sends the constant's position, so reordering CloudRecordStatus changes the number sent.
        return sendChecked("cloud_record_change", "status", status.ordinal());
    }

    @Override
    public boolean getCloudRecordStatus() {
        LPCloudRecordModel.LPRecordValueModel value = getCloudRecordStatus2();
        // Only status 1 counts as true. Any other value, or no signal yet, gives false.
        return value != null && value.status == 1;
    }

    @Override
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return getObservableOfCloudRecordStatus2().map(value -> value.status == 1);
    }

    @Override
    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus2() {
        JsonObject record = latest("cloud_record_change");
        return record == null ? null : gson.fromJson(record, LPCloudRecordModel.LPRecordValueModel.class);
    }

    @Override
    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2() {
        return observe(LPCloudRecordModel.LPRecordValueModel.class, "cloud_record_change");
    }

    @Override
    public Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed() {
        // One-shot: completes after the first cloud_record_allowed signal from this user.
        return request(LPCheckRecordStatusModel.class, "cloud_record_allowed");
    }

    @Override
    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        return request(LPResRoomCloudRecordStartProcessingModel.class, "cloud_record_processing");
    }

    @Override
    public Observable<LPPlaybackProcessStatusModel> requestPlaybackProcessStatus() {
        return request(LPPlaybackProcessStatusModel.class, "playback_process_status");
    }

    //===================== interactions =====================

    @Override
    public void requestAward(String userNumber, HashMap<String, LPAwardUserInfo> userInfos) {
        // to is a bare number string here, not a user object.
        send("award", "to", userNumber, "userInfos", userInfos);
    }

    @Override
    public Observable<LPInteractionAwardModel> getObservableOfAward() {
        return observe(LPInteractionAwardModel.class, "award");
    }

    @Override
    public void sendSpeakInvite(int status) {
        send("speak_invite", "status", status);
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return observe(LPSpeakInviteModel.class, "speak_invite");
    }

    @Override
    public void sendSpeakInviteReq(String reason, boolean isMediaDevice) {
        send("speak_invite_res", "reason", reason, "mediaDevice", isMediaDevice);
    }

    @Override
    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        return observe(LPSpeakInviteConfirmModel.class, "speak_invite_res");
    }

    @Override
    public void sendGift(float hour, int giftId) {
        send("gift", "hour", hour, "giftId", giftId);
    }

    @Override
    public Observable<IGiftModel> getObservableOfGift() {
        return observe(LPResRoomGiftModel.class, "gift").map(model -> model);
    }

    @Override
    public Observable<IFreeCallResultModel> requestFreeCall() {
        return request(LPResRoomFreeCallResultModel.class, "free_call").map(model -> model);
    }

    @Override
    public Observable<LPShortResult> requestCloudRobRedPacket(int requestId) {
        // requestId goes out under the id key.
        return request(LPShortResult.class, "red_packet_rob", "id", requestId);
    }

    @Override
    public Observable<LPShortResult> requestCloudRedPacketRankList(int requestId) {
        return request(LPShortResult.class, "red_packet_rank", "id", requestId);
    }

    @Override
    public Observable<LPShortResult> requestRedPacketStudent() {
        return request(LPShortResult.class, "red_packet_student");
    }

    @Override
    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        return observe(LPRedPacketModel.class, "red_packet");
    }

    private Observable<LPDualTeacherInteractionModel> dualTeacherInteraction(String type) {
        // Splits one signal type into streams by type; for example, getDualTeacherInteractionGold
        // passes only models whose type is gold.
        return observe(LPDualTeacherInteractionModel.class, "dual_teacher_interaction").filter(model -> type.equals(model.type));
    }

    @Override
    public Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionBomb() {
        return dualTeacherInteraction("bomb");
    }

    @Override
    public Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionGold() {
        return dualTeacherInteraction("gold");
    }

    @Override
    public Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionLike() {
        return dualTeacherInteraction("like");
    }

    @Override
    public Observable<String> getDualTeacherUserStarChange() {
        return server().getObservableOf("dual_teacher_star").map(signal -> signal.get("user_number").getAsString());
    }

    @Override
    public Observable<LPExpReportProgressModel> requestExpReportProgress() {
        return request(LPExpReportProgressModel.class, "exp_report_progress");
    }

    @Override
    public Observable<LPExpReportTaskModel> requestExpReportTask() {
        return request(LPExpReportTaskModel.class, "exp_report_task");
    }

    @Override
    public void requestAuthPaintColor(Map<String, String> colorList) {
        send("auth_paint_color", "colors", colorList);
    }

    @Override
    public Map<String, String> getAuthPaintColor() {
        JsonObject colors = latest("auth_paint_color");
        // Empty map until the first auth_paint_color signal arrives.
        return colors == null ? new HashMap<>() : gson.fromJson(colors.get("colors"), new TypeToken<Map<String, String>>() {}.getType());
    }

    @Override
    public Observable<Map<String, String>> getObservableOfAuthPaintColor() {
        return server().getObservableOf("auth_paint_color")
                .map(signal -> gson.fromJson(signal.get("colors"), new TypeToken<Map<String, String>>() {}.getType()));
    }

    @Override
    public Observable<LPUploadScreenshotResult> uploadScreenshot(String userNumber, String result, String cutId, String signature, String ts, String nonce, int width, int height, int index, String roomSession) {
        // Each argument becomes a key of one screenshot_upload signal. The result is the first
        // such signal from this user.
        return request(LPUploadScreenshotResult.class, "screenshot_upload", "user_number", userNumber, "result", result, "cut_id", cutId,
                "signature", signature, "ts", ts, "nonce", nonce, "width", width, "height", height, "index", index, "room_session", roomSession);
    }

    //===================== view models =====================

    @Override
    public ChatVM getChatVM() {
        // Each view model here is made on first request and reused for the room's life.
        if (chatVM == null) chatVM = new LPChatViewModel(sdkContext);
        return chatVM;
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (onlineUserVM == null) onlineUserVM = new LPOnlineUserViewModel(sdkContext);
        return onlineUserVM;
    }

    @Override
    public DocListVM getDocListVM() {
        if (docListVM == null) docListVM = new LPDocListViewModel(sdkContext);
        return docListVM;
    }

    @Override
    public H5CoursewareVM getH5CoursewareVM() {
        if (h5CoursewareVM == null) h5CoursewareVM = new LPH5CoursewareViewModel(sdkContext);
        return h5CoursewareVM;
    }

    @Override
    public ToolBoxVM getToolBoxVM() {
        if (toolBoxVM == null) toolBoxVM = new LPToolBoxViewModel(sdkContext);
        return toolBoxVM;
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        if (speakQueueVM == null) speakQueueVM = new LPSpeakQueueViewModel(sdkContext);
        return speakQueueVM;
    }

    @Override
    public QuizVM getQuizVM() {
        // The quiz and survey view models are made without the SDK context.
        if (quizVM == null) quizVM = new LPQuizViewModel();
        return quizVM;
    }

    @Override
    public SurveyVM getSurveyVM() {
        if (surveyVM == null) surveyVM = new LPSurveyViewModel();
        return surveyVM;
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener receiverListener) {
        // Unlike the getters above, this makes a new view model on every call.
        return new LPShapeViewModel(sdkContext, receiverListener);
    }

    @Override
    public LPMediaViewModel getMediaViewModel() {
        // Null until MediaTask has run, and replaced on each launch.
        return mediaViewModel;
    }

    @Override
    public LPPlayer getPlayer() {
        // Taken from the AV manager by MediaTask; null before that step.
        return player;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends LPRecorder> T getRecorder() {
        // Unchecked cast: the caller picks T, and a wrong choice throws ClassCastException where
        // the result is used.
        return (T) recorder;
    }
}
