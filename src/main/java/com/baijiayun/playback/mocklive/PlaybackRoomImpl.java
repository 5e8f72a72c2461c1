/*
 * Runs one playback room: the constructor builds an RxJava launch pipeline, enterRoom runs it, and
 * after that the signal analysis engine follows the bound video player. Online playback zips room
 * info with emoji data, downloads signal files into a per-instance cache directory, then prepares
 * room data. Offline playback loads a local signal file with LocalSignalLoader and prepares it
 * with the local video path. Launch progress reaches the LPLaunchListener as steps out of four
 * online or three offline. The presenter's video on/off state comes from the room server's media
 * and presenter streams, all view models share one LPSDKContext, and quitRoom tears everything
 * down.
 */
package com.baijiayun.playback.mocklive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.log.BJFileLog;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.ExpressionBean;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.LPKVModel;
import com.baijiayun.playback.bean.models.LPMediaModel;
import com.baijiayun.playback.bean.models.LPPresenterChangeModel;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.dataloader.LocalSignalLoader;
import com.baijiayun.playback.dataloader.PlaybackInfoLoader;
import com.baijiayun.playback.dataloader.SignalRoomLoader;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.playback.util.FileUtils;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.playback.viewmodel.PPTVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.playback.viewmodel.quiz.ChatVMImpl;
import com.baijiayun.playback.viewmodel.quiz.DocListModel;
import com.baijiayun.playback.viewmodel.quiz.OnlineUserVMImpl;
import com.baijiayun.playback.viewmodel.quiz.PPTVMImpl;
import com.baijiayun.playback.viewmodel.quiz.ShapeVMImpl;
import com.baijiayun.playback.viewmodel.quiz.ToolBoxVMImpl;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.logging.AliLogger;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.player.error.PlayerError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the room and as the room listener of its own LPSDKContext, which each constructor
 * registers.
 */
public class PlaybackRoomImpl implements PBRoom, OnLiveRoomListener {
    /**
     * Shared by every view model created here and by the room server streams, and destroyed in
     * quitRoom.
     */
    private LPSDKContext sdkContext;

    private OnlineUserVM onlineUserVM;
    private ToolBoxVM toolBoxVM;
    private DocListVM docListVM;
    private ChatVM chatVM;

    /**
     * Built only by the online constructor; it is cold, so nothing loads until enterRoom
     * subscribes to it.
     */
    private Observable<PBRoomData> roomObservable;
    /**
     * Built only by the two offline constructors and subscribed in enterRoom when offlinePlayback
     * is true.
     */
    private Observable<PBRoomData> offlineRoomObservable;
    private long roomId;
    private long sessionId;
    private IBJYVideoPlayer player;
    /**
     * Copied from partnerConfig in onRoomInfoLoaded, so it stays null offline and until room info
     * arrives.
     */
    private List<String> backupPicHosts;
    private String defaultPicHost;
    private String token;
    private LPLaunchListener launchListener;
    /**
     * Each subscription handle below is disposed in quitRoom.
     */
    private Disposable roomDisposable;
    private Disposable mediaDisposable;
    private Disposable presenterDisposable;
    private Disposable offlineDisposable;
    /**
     * A new directory per instance, named with the current time in milliseconds, so separate rooms
     * do not share downloaded files; quitRoom deletes it.
     */
    private File cacheDir;

    /**
     * Created lazily by getObservableOfVideoStatus; until then the push methods skip their
     * emission.
     */
    private PublishSubject<Boolean> videoStatusSubject;
    /**
     * Step 1/4 has two possible sources, room info and emoji info, and this flag makes sure only
     * the first of them to arrive reports it.
     */
    private boolean launchStepReported;
    /**
     * The fragment last passed to newPPTVM; it is started whenever the player reports
     * STATE_STARTED.
     */
    private PPTVM.LPPPTFragmentInterface pptFragment;

    /**
     * Only the online constructor creates the loader, so it stays null offline.
     */
    private PlaybackInfoLoader mDataLoader;
    private SAEngine engine;
    private boolean offlinePlayback = false;

    /**
     * Maps user id to the last videoOn value seen for that user, so a presenter change can publish
     * that user's state at once. It is written inside the media stream before that stream moves to
     * the main thread, and read on the main thread.
     */
    private Map<String, Boolean> userVideoOn;
    /**
     * Holds the id from the latest presenter change; before the first change the media filter
     * falls back to matching teacher users.
     */
    private String presenterId = "";
    /**
     * Set by onSignalDownloaded online or onOfflineRoomReady offline; getters that dereference it
     * only work after launch has reached that point.
     */
    private PBRoomData roomData;
    /**
     * Offline cache entries kept most recent first; recordPlayback loads it and quitRoom trims and
     * saves it.
     */
    private LinkedList<PlaybackRecordEntry> recordList = new LinkedList<>();

    /**
     * A fixed shared directory used only by the DownloadModel constructor, so unpacked signal data
     * outlives the room and is capped in quitRoom.
     */
    private File offlineDir;
    /**
     * Holds the JSON form of recordList under the key playback_record.
     */
    private SharedPreferences recordPrefs;
    /**
     * Persists the partner log URL and level written by applyPartnerConfig.
     */
    private MMKV aliLogStore = MMKV.mmkvWithID("aliLog");



    /**
     * @param classId   课室ID
     */
    public PlaybackRoomImpl(Context appCtx, long classId, String token) {
        // A session id of 0 also means recordPlayback-style keys and logs carry the room id alone.
        this(appCtx, classId, 0L, token);
    }

    /**
     * @param videoFile 下载好的视频文件路径
     * @param zipFile   下载好的压缩包文件路径
     */
    @Deprecated
    public PlaybackRoomImpl(Context appCtx, String videoFile, String zipFile) {
        // Set first because enterRoom chooses the offline pipeline from this flag.
        offlinePlayback = true;

        engine = new SAEngine();
        sdkContext = new PlaybackSDKContext(appCtx, engine);
        sdkContext.setRoomListener(this);
        userVideoOn = new ConcurrentHashMap<>();

        // Unlike the DownloadModel constructor, this one unpacks into a throwaway directory per
        // instance that quitRoom deletes.
        cacheDir = new File(appCtx.getFilesDir() + File.separator + "baijiacloud/" + System.currentTimeMillis());
        cacheDir.mkdirs();

        // Subscribing here, before enterRoom, lets media and presenter events be cached from the
        // start.
        subscribeMediaChanges();
        subscribePresenterChanges();

        BJFileLog.start(appCtx);
        BJFileLog.e(PlaybackRoomImpl.class, "-----------------------------------------------enterRoom-----------------------------------------------");
        BJFileLog.d(PlaybackRoomImpl.class, "classId=" + roomId + ", videoFilePath=" + videoFile + ", signalFilePath=" + zipFile);

        AliLogger.getInstance().setProductType("回放");

        // Loads the signal file on an IO thread, reports step 1/3 on the main thread, attaches the
        // video path and prepares room data back on IO, then reports step 2/3 on the main thread;
        // onOfflineRoomReady completes step 3/3.
        offlineRoomObservable = Observable.<PBRoomData>create(e -> loadSignalFile(zipFile, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reportOfflineUnzipStepAsync)
                .observeOn(Schedulers.io())
                .flatMap(data -> loadOfflineVideoRoom(videoFile, data))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reportOfflineSignalStepAsync);
    }

    /**
     * @param videoModel  课程视频类型的下载对象
     * @param signalModel 课程信令类型的下载对象
     */
    public PlaybackRoomImpl(Context appCtx, DownloadModel videoModel, DownloadModel signalModel) {
        offlinePlayback = true;

        engine = new SAEngine();
        sdkContext = new PlaybackSDKContext(appCtx, engine);
        sdkContext.setRoomListener(this);
        userVideoOn = new ConcurrentHashMap<>();
        subscribeMediaChanges();
        subscribePresenterChanges();
        // Same parent path for every room, so later rooms reuse data unpacked earlier under the
        // key built by recordPlayback.
        offlineDir = new File(appCtx.getFilesDir() + File.separator + "baijiayun/playback/offline");
        offlineDir.mkdirs();
        roomId = videoModel.roomId;
        sessionId = videoModel.sessionId;
        // Joins folder and name with exactly one separator, e.g. folder "/a/b" or "/a/b/" with
        // name "v.mp4" both give "/a/b/v.mp4".
        String videoFilePath = (videoModel.targetFolder.endsWith(File.separator) ? videoModel.targetFolder : videoModel.targetFolder + File.separator) + videoModel.targetName;
        String signalFilePath = (signalModel.targetFolder.endsWith(File.separator) ? signalModel.targetFolder : signalModel.targetFolder + File.separator) + signalModel.targetName;

        BJFileLog.start(appCtx);
        BJFileLog.e(PlaybackRoomImpl.class, "-----------------------------------------------enterRoom-----------------------------------------------");
        BJFileLog.d(PlaybackRoomImpl.class, "classId=" + roomId + ", sessionId=" + sessionId + ", videoFilePath=" + videoFilePath + ", signalFilePath=" + signalFilePath);

        AliLogger.getInstance().setRoomInfo(String.valueOf(roomId), "", String.valueOf(sessionId)).setProductType("回放");
        // Must be opened before recordPlayback, which reads the stored list from it.
        recordPrefs = appCtx.getSharedPreferences("playback_offline_record", Context.MODE_PRIVATE);
        // Moves this room to the front of the recent list and returns the entry handed to
        // LocalSignalLoader.
        PlaybackRecordEntry entry = recordPlayback(roomId, sessionId);

        // Same sequence as the path-based constructor, except the loader also gets the record
        // entry and the room data keeps the download model, which onOfflineRoomReady prefers when
        // setting up the player.
        offlineRoomObservable = Observable
                .<PBRoomData>create(e -> downloadOfflineSignal(signalFilePath, entry, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reportOfflineUnzipStep)
                .observeOn(Schedulers.io())
                .flatMap(data -> loadOfflineRoom(videoFilePath, videoModel, data))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reportOfflineSignalStep);
    }

    /**
     * @param classId   课室ID
     * @param sessionId 课节ID
     */
    public PlaybackRoomImpl(Context appCtx, long classId, long sessionId, String token) {
        this.token = token;
        this.roomId = classId;
        this.sessionId = sessionId;
        // enterRoom picks roomObservable because this is false.
        this.offlinePlayback = false;

        engine = new SAEngine();
        sdkContext = new PlaybackSDKContext(appCtx, engine);
        sdkContext.setRoomListener(this);
        mDataLoader = new PlaybackInfoLoader(PBUtils.getUAString(appCtx));
        userVideoOn = new ConcurrentHashMap<>();

        // Signal files for online playback are downloaded here and deleted in quitRoom.
        cacheDir = new File(appCtx.getFilesDir() + File.separator + "baijiacloud/" + System.currentTimeMillis());
        cacheDir.mkdirs();

        BJFileLog.start(appCtx);
        BJFileLog.e(PlaybackRoomImpl.class, "-----------------------------------------------enterRoom-----------------------------------------------");
        BJFileLog.d(PlaybackRoomImpl.class, "classId=" + classId + ", sessionId=" + sessionId);

        AliLogger.getInstance().setRoomInfo(String.valueOf(classId), token, String.valueOf(sessionId)).setProductType("回放");

        // One loader instance serves the final flatMap of the pipeline below.
        SignalRoomLoader loader = new SignalRoomLoader(engine);

        // Reset before the pipeline exists so whichever of the two first requests finishes reports
        // step 1/4.
        launchStepReported = false;
        subscribeMediaChanges();
        subscribePresenterChanges();

        // zip waits for both room info and emoji info, each logged on the main thread, and
        // mergeExpressionData combines them; the signal files are then downloaded into cacheDir
        // and the room data is prepared, with each stage on an IO thread. onOnlineRoomReady
        // delivers step 4/4.
        roomObservable = Observable.zip(mDataLoader.getRoomData(String.valueOf(classId), sessionId, token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(this::onRoomInfoLoaded),

                mDataLoader.getExpression(String.valueOf(classId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(this::onExpressionLoaded),

                this::mergeExpressionData
        )
                .observeOn(Schedulers.io())
                .flatMap(this::loadSignalObservable)
                .observeOn(Schedulers.io())
                .flatMap(signal -> loadRoomData(loader, signal));
    }

    /**
     * Runs on the main thread; it reports step 1/4 only if onRoomInfoLoaded has not already done
     * so.
     */
    private void onExpressionLoaded(ExpressionBean data) throws Exception {
        AliLogger.getInstance().info("getEmojiInfo success,enterRoom 1/4");
        BJFileLog.d(PlaybackRoomImpl.class, "getEmojiInfo success");
        if (!launchStepReported) {
            BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 1/4");
            launchListener.onLaunchSteps(1, 4);
            launchStepReported = true;
        }
    }

    /**
     * Called by zip once both requests have emitted, so step 2/4 always follows step 1/4. Any
     * missing piece gives the chat view model an empty expression list instead of leaving it
     * unset.
     */
    private PBRoomData mergeExpressionData(PBRoomData data, ExpressionBean expressionBean) throws Exception {
        launchListener.onLaunchSteps(2, 4);
        if (data != null && expressionBean != null && expressionBean.data != null) {
            getChatVM().setExpressions(expressionBean.data.expression);
        } else {
            getChatVM().setExpressions(new ArrayList<>());
        }
        AliLogger.getInstance().info("enterRoom 2/4");
        BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 2/4");
        return data;
    }

    /**
     * Emits the loaded PBRoomData through the emitter, with cacheDir as the unpack target.
     */
    private void loadSignalFile(String signalFilePath, ObservableEmitter<PBRoomData> e) throws Exception {
        new LocalSignalLoader(signalFilePath, cacheDir, roomId)
                .loadPlaybackData(e);
    }

    /**
     * The video path must be set before prepareRoomData so it travels with the prepared data to
     * onOfflineRoomReady.
     */
    private ObservableSource<PBRoomData> loadOfflineVideoRoom(String videoFilePath, PBRoomData data) throws Exception {
        data.offlineVideoPath = videoFilePath;
        return new SignalRoomLoader(engine).prepareRoomData(data);
    }

    /**
     * Uses the shared offlineDir plus the session id and record entry, unlike loadSignalFile.
     */
    private void downloadOfflineSignal(String signalFilePath, PlaybackRecordEntry recordEntry, ObservableEmitter<PBRoomData> e) throws Exception {
        new LocalSignalLoader(signalFilePath, offlineDir, roomId, sessionId, recordEntry).loadPlaybackData(e);
    }

    /**
     * Stores both path and download model; onOfflineRoomReady uses the model when present and the
     * path otherwise.
     */
    private ObservableSource<PBRoomData> loadOfflineRoom(String videoFilePath, DownloadModel videoModel, PBRoomData data) throws Exception {
        data.offlineVideoPath = videoFilePath;
        data.videoDownloadModel = videoModel;
        return new SignalRoomLoader(engine).prepareRoomData(data);
    }

    /**
     * Step 1/3 hook for the DownloadModel pipeline; it needs launchListener, which enterRoom sets
     * before subscribing.
     */
    private void reportOfflineUnzipStep(PBRoomData pbRoomData) throws Exception {
        launchListener.onLaunchSteps(1, 3);
        AliLogger.getInstance().info("enter offlineRoom unzip 1/3");
        BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 1/3");
    }

    /**
     * Step 2/3 hook for the DownloadModel pipeline, run after room data is prepared.
     */
    private void reportOfflineSignalStep(PBRoomData pbRoomData) throws Exception {
        launchListener.onLaunchSteps(2, 3);
        AliLogger.getInstance().info("enter offlineRoom prepare signal 2/3");
        BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 2/3");
    }

    /**
     * Step 1/3 hook used by the path-based constructor; it reports the same step as
     * reportOfflineUnzipStep.
     */
    private void reportOfflineUnzipStepAsync(PBRoomData pbRoomData) throws Exception {
        launchListener.onLaunchSteps(1, 3);
        AliLogger.getInstance().info("enter offlineRoom unzip 1/3");
        BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 1/3");
    }

    /**
     * Step 2/3 hook used by the path-based constructor.
     */
    private void reportOfflineSignalStepAsync(PBRoomData pbRoomData) throws Exception {
        launchListener.onLaunchSteps(2, 3);
        AliLogger.getInstance().info("enter offlineRoom prepare signal 2/3");
        BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 2/3");
    }

    /**
     * Downloads the room's signal files into cacheDir; for each file emitted, onSignalDownloaded
     * stores the room data on the main thread before the next flatMap sees that file.
     */
    private ObservableSource<File> loadSignalObservable(PBRoomData data) throws Exception {
        return mDataLoader.downloadSignalFiles(data.signal, cacheDir)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(file -> onSignalDownloaded(data, file));
    }

    /**
     * Converts the throwable to an LPError for the listener and logs the code and message to both
     * logs.
     */
    private void onOfflineRoomError(Throwable throwable) throws Exception {
        LPError lpError = PBUtils.convertException(throwable);
        launchListener.onLaunchError(lpError);
        String msg = throwable.getMessage();
        BJFileLog.e(PlaybackRoomImpl.class, "onLaunchError " + msg);
        AliLogger.getInstance().error("enter offlineRoom fail,code:" + lpError.getCode() + " msg:" + lpError.getMessage());
    }

    /**
     * Applies partner logging settings before the first log line, so that line already uses the
     * partner log configuration.
     */
    private void onRoomInfoLoaded(PBRoomData data) throws Exception {
        BJFileLog.d(PlaybackRoomImpl.class, "getRoomInfo success");
        applyPartnerConfig(data);
        AliLogger.getInstance().info("getRoomInfo success,enterRoom 1/4");
        if (!launchStepReported) {
            BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 1/4");
            launchListener.onLaunchSteps(1, 4);
            launchStepReported = true;
        }
        // Picture CDN hosts come only from partner config; without it both getters return null.
        if (data.partnerConfig != null) {
            backupPicHosts = data.partnerConfig.cdnHostFallbacks;
            defaultPicHost = data.partnerConfig.cdnHostDefault;
        }
    }

    /**
     * Merges the partner config, then configures AliLogger and writes the same URL and level to
     * the MMKV store.
     */
    private void applyPartnerConfig(PBRoomData data) {
        // A room sent without partner settings keeps the logger as it is.
        if (data.partnerConfig == null) {
            return;
        }
        data.partnerConfig.mergeConfig();
        AliLogger.getInstance().setLogConfig(data.partnerConfig.getStringConfig("ali_log_url"), data.partnerConfig.getIntConfig("ali_log_level"));
        aliLogStore.encode("ali_log_url", data.partnerConfig.getStringConfig("ali_log_url"));
        aliLogStore.encode("ali_log_level", data.partnerConfig.getIntConfig("ali_log_level"));
    }

    /**
     * Reports step 3/4 and keeps the room data, which loadRoomData reads next; a different order
     * would leave roomData stale or null.
     */
    private void onSignalDownloaded(PBRoomData roomData, File file) throws Exception {
        AliLogger.getInstance().info("downloadSignal enterRoom 3/4");
        BJFileLog.d(PlaybackRoomImpl.class, "downloadSignal onLaunchSteps 3/4");
        launchListener.onLaunchSteps(3, 4);
        this.roomData = roomData;
    }


    /**
     * Ignores the downloaded file and prepares the room data stored by onSignalDownloaded instead.
     */
    private ObservableSource<PBRoomData> loadRoomData(SignalRoomLoader loader, File file) throws Exception {
        return loader.prepareRoomData(roomData);
    }

    /**
     * The player must already be bound through bindPlayer; it gets the room data before success is
     * reported, so listeners see a configured player.
     */
    private void onOnlineRoomReady(PBRoomData roomData) throws Exception {
        BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 4/4");
        player.setupOnlineVideoWithVideoItem(roomData);
        launchListener.onLaunchSteps(4, 4);
        launchListener.onLaunchSuccess(this);
        AliLogger.getInstance().info("enterRoom 4/4,enterRoom success");
    }

    /**
     * Same conversion and logging as onOfflineRoomError, tagged as an online failure.
     */
    private void onEnterRoomError(Throwable throwable) throws Exception {
        LPError lpError = PBUtils.convertException(throwable);
        launchListener.onLaunchError(lpError);
        String msg = throwable.getMessage();
        BJFileLog.e(PlaybackRoomImpl.class, "onLaunchError " + msg);
        AliLogger.getInstance().error("enter onlineRoom fail,code:" + lpError.getCode() + " msg:" + lpError.getMessage());
    }

    /**
     * Stores the prepared data first so getters work when the listener reacts to onLaunchSuccess.
     */
    private void onOfflineRoomReady(PBRoomData roomData) throws Exception {
        this.roomData = roomData;
        if (roomData.videoDownloadModel != null)
            player.setupLocalVideoWithDownloadModel(roomData.videoDownloadModel);
        else
            player.setupLocalVideoWithFilePath(roomData.offlineVideoPath);

        // Offline rooms read expressions from the signal package, since no emoji request was made.
        getChatVM().setExpressions(parseExpressions(roomData));
        launchListener.onLaunchSteps(3, 3);
        launchListener.onLaunchSuccess(this);
        BJFileLog.d(PlaybackRoomImpl.class, "onLaunchSteps 3/3");
        AliLogger.getInstance().info("enter offlineRoom 3/3,enterRoom success");
    }

    /**
     * Joins all lines without separators; a null file gives "", and a missing file is logged and
     * gives whatever was read, which is nothing.
     */
    private String readFileText(File file) {
        if (file == null) return "";
        StringBuilder sb = new StringBuilder();
        Scanner scanner = null;
        try {
            // The scanner is closed in finally so the file handle is released even when reading
            // stops early.
            scanner = new Scanner(file, "utf-8");
            while (scanner.hasNextLine())
                sb.append(scanner.nextLine());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty list when the signal has no expression entry or its file is empty;
     * otherwise it parses ExpressionBean JSON from that file.
     */
    private List<LPExpressionModel> parseExpressions(PBRoomData roomData) {
        List<LPExpressionModel> expressionModels = new ArrayList<>();
        if (roomData.signal.expression == null) return expressionModels;
        String emojiInfo = readFileText(roomData.signal.expression.localFile);
        if (!TextUtils.isEmpty(emojiInfo)) {
            expressionModels = new Gson().fromJson(emojiInfo, ExpressionBean.class).data.expression;
            if (offlinePlayback) {
                String prefix = roomData.signal.expressionDir.localFile + File.separator;

                for (LPExpressionModel model : expressionModels) {
                    String url = model.url;
                    // At least four characters are needed for substring(length - 4); shorter URLs
                    // stay unchanged.
                    if (url.length() > 3) {
                        String suffix = url.substring(url.length() - 4);
                        model.url = "file:" + File.separator + File.separator + prefix + model.key + suffix;
                    }
                }
            }
        }
        return expressionModels;
    }

    /********** for player event **********/
    private void onPlayingTimeChanged(int currentTime, int duration) {
        // Keeps the engine's signal position equal to the video time so playback events fire in
        // sync.
        engine.updatePosition(currentTime);
    }

    private void onPlayerStatusChanged(PlayerStatus status) {
        switch (status) {
            case STATE_STARTED:
                // The PPT fragment starts before the engine resumes dispatching signals.
                if (pptFragment != null)
                    pptFragment.start();
                engine.start();
                break;
            // Errors pause the engine just as a user pause does, so signals stop while video is
            // stalled.
            case STATE_PAUSED:
            case STATE_ERROR:
                engine.pause();
                break;
            case STATE_PLAYBACK_COMPLETED:
                engine.pause();
                // After completion the engine is paused and moved to position -1.
                engine.seekTo(-1);
                break;
        }
    }

    private void onPlayerError(PlayerError playerError) {
        engine.pause();
    }

    /**
     * Syncs the engine to the position where the seek landed, not to where it was requested.
     */
    private void onSeekComplete(IBJYVideoPlayer player) {
        engine.seekTo(player.getCurrentPosition());
    }

    /**
     * Caches every user's media state before filtering, so a later presenter change can look it
     * up. The filter then keeps presenter events only, and throttleLast keeps the last one in each
     * 200 ms window before pushing it on the main thread.
     */
    private void subscribeMediaChanges() {
        mediaDisposable = sdkContext.getRoomServer().getObservableOfMedia()
                .mergeWith(sdkContext.getRoomServer().getObservableOfMediaRepublish())
                .map(this::cacheMediaState)
                .filter(this::isFromCurrentPresenter)
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::pushVideoStatus);
    }

    /**
     * Drops the value when no one has asked for the video status stream yet.
     */
    private void pushVideoStatus(LPMediaModel lpMediaModel) throws Exception {
        if (videoStatusSubject != null) {
            videoStatusSubject.onNext(lpMediaModel.videoOn);
        }
    }

    private LPMediaModel cacheMediaState(LPMediaModel lpMediaModel) throws Exception {
        userVideoOn.put(lpMediaModel.getUser().getUserId(), lpMediaModel.videoOn);
        return lpMediaModel;
    }

    /**
     * && binds tighter than ||: with presenterId empty, events from teacher-type users pass;
     * otherwise only events whose user id equals presenterId pass. E.g. presenterId "u1" passes a
     * user "u1" of any type.
     */
    private boolean isFromCurrentPresenter(LPMediaModel lpMediaModel) throws Exception {
        return TextUtils.isEmpty(presenterId) && lpMediaModel.getUser().getType() == PBConstants.LPUserType.Teacher
                || presenterId.equals(lpMediaModel.getUser().getUserId());
    }

    /**
     * Throttles presenter changes to the last in each 200 ms window, moves to the main thread,
     * records the id, and pushes that user's cached video state when one exists.
     */
    private void subscribePresenterChanges() {
        presenterDisposable = sdkContext.getRoomServer().getObservableOfPresenterChange()
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::cachePresenterId)
                .filter(this::isKnownPresenter)
                .subscribe(this::pushPresenterVideoStatus);
    }

    /**
     * A presenter with no cached media state yet is skipped; a later media event will publish it.
     */
    private boolean isKnownPresenter(LPPresenterChangeModel lpPresenterChangeModel) throws Exception {
        return userVideoOn.containsKey(lpPresenterChangeModel.presenterId);
    }

    /**
     * Runs before the filter, so presenterId is updated even when the presenter has no cached
     * state, letting its later media events pass isFromCurrentPresenter.
     */
    private LPPresenterChangeModel cachePresenterId(LPPresenterChangeModel lpPresenterChangeModel) throws Exception {
        presenterId = lpPresenterChangeModel.presenterId;
        return lpPresenterChangeModel;
    }

    /**
     * Reads the cached value by the stored presenterId; a null value pushes nothing.
     */
    private void pushPresenterVideoStatus(LPPresenterChangeModel lpPresenterChangeModel) throws Exception {
        if (videoStatusSubject != null) {
            Boolean videoOn = userVideoOn.get(presenterId);
            if (videoOn != null) {
                videoStatusSubject.onNext(videoOn);
            }
        }
    }

    /********** public methods **********/

    /**
     * @return OnLiveRoomListener
     */
    @Override
    public OnLiveRoomListener getPBRoomListener() {
        return this;
    }

    /**
     * 传入IBJYVideoPlayer对象
     *
     * @return void
     */
    @Override
    public void bindPlayer(IBJYVideoPlayer player) {
        // Must be called before launch completes, because both ready callbacks configure this
        // player. The four listeners drive the engine's position, start and pause state, and
        // seeks.
        this.player = player;
        player.addOnPlayingTimeChangeListener(this::onPlayingTimeChanged);
        player.addOnPlayerStatusChangeListener(this::onPlayerStatusChanged);
        player.addOnPlayerErrorListener(this::onPlayerError);
        // The lambda captures this player argument, so seeks are read from the player that was
        // bound here.
        player.addOnSeekCompleteListener(() -> onSeekComplete(player));
    }

    /**
     * 是否开启回放答疑功能
     *
     * @return boolean
     */
    @Override
    public boolean enablePlaybackQuestionAnswer() {
        // Needs roomData, so only valid after launch; a missing partner config means disabled, and
        // only the value 1 means enabled.
        if (roomData.partnerConfig == null)
            return false;
        else
            return roomData.partnerConfig.enablePlaybackQuestionAnswer == 1;
    }

    /**
     * Also needs roomData after launch, and a missing partner config means disabled.
     */
    @Override
    public boolean enablePlaybackQuizAndAnswer() {
        if (roomData.partnerConfig == null)
            return false;
        else
            return roomData.partnerConfig.isEnablePlaybackQuizAndAnswer();
    }

    /**
     * 进入房间
     *
     * @return void
     */
    @Override
    public void enterRoom(LPLaunchListener launchListener) {
        // Stored before subscribing because every launch step and error reports through this
        // listener.
        this.launchListener = launchListener;
        if (offlinePlayback) {
            offlineDisposable = offlineRoomObservable
                    .subscribe(this::onOfflineRoomReady, this::onOfflineRoomError);
        } else {
            roomDisposable = roomObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .onTerminateDetach()
                    .subscribe(this::onOnlineRoomReady, this::onEnterRoomError);
        }
    }

    /**
     * 获取音频 url
     *
     * @return String
     */
    @Override
    public String getAudioUrl() {
        // Null until roomData is set.
        return roomData == null ? null : roomData.audioUrl;
    }

    /**
     * 获取图片 cdn 后备配置地址
     *
     * @return List<String>
     */
    @Override
    public List<String> getBackupPicHosts() {
        return backupPicHosts;
    }

    /**
     * 获取聊天 VM
     *
     * @return ChatVM
     */
    @Override
    public ChatVM getChatVM() {
        // Created lazily; mergeExpressionData or onOfflineRoomReady may create it during launch.
        if (chatVM == null)
            chatVM = new ChatVMImpl(sdkContext);
        return chatVM;
    }

    /**
     * 获取当前用户
     *
     * @return IUserModel
     */
    @Override
    public IUserModel getCurrentUser() {
        return sdkContext.getCurrentUser();
    }

    /**
     * 获取图片 cdn 默认配置地址
     *
     * @return String
     */
    @Override
    public String getDefaultPicHost() {
        return defaultPicHost;
    }

    /**
     * 获取文档 VM
     *
     * @return DocListVM
     */
    @Override
    public DocListVM getDocListVM() {
        // Created lazily and shared with every PPTVM built by newPPTVM.
        if (docListVM == null)
            docListVM = new DocListModel(sdkContext);
        return docListVM;
    }

    /**
     * 订阅公告变化的可观察对象
     *
     * @return Observable<IAnnouncementModel>
     */
    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        // Suppresses repeated notices whose content and link both equal the previous notice.
        return sdkContext.getRoomServer()
                .getObservableOfNoticeChange()
                .distinctUntilChanged(PlaybackRoomImpl::isSameNotice)
                .map(PlaybackRoomImpl::toAnnouncement);
    }

    /**
     * Compares content and link with equals, so both must be non-null on the first notice.
     */
    private static boolean isSameNotice(LPResRoomNoticeModel n1, LPResRoomNoticeModel n2) throws Exception {
        return n1.getContent().equals(n2.getContent()) && n1.getLink().equals(n2.getLink());
    }

    /**
     * The notice model is already an IAnnouncementModel, so it is only retyped.
     */
    private static IAnnouncementModel toAnnouncement(LPResRoomNoticeModel notice) throws Exception {
        return notice;
    }

    /**
     * 订阅消息返回LPKVModel 的可观察对象
     *
     * @return Observable<LPKVModel>
     */
    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return sdkContext.getGlobalVM().getObservableOfBroadcast();
    }

    /**
     * 订阅是否要播放媒体ON/OFF 的可观察对象
     *
     * @return Observable<Boolean>
     */
    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return sdkContext.getGlobalVM().getObservableOfPlayMedia();
    }

    /**
     * 用户人数发生变化
     *
     * @return Observable<Integer>
     */
    @Override
    public Observable<Integer> getObservableOfUserNumberChange() {
        // The count stream lives on the online user view model, which this call may create.
        return getOnlineUserVM().getPublishSubjectUserCount();
    }

    /**
     * 订阅视频开关状态的可观察类型
     *
     * @return Observable<Boolean>
     */
    @Override
    public Observable<Boolean> getObservableOfVideoStatus() {
        // Creating the subject here starts the media and presenter pushes; values are throttled to
        // the last per 500 ms.
        if (videoStatusSubject == null) {
            videoStatusSubject = PublishSubject.create();
        }
        return videoStatusSubject.throttleLast(500, TimeUnit.MILLISECONDS);
    }

    /**
     * 获取在线用户VM
     *
     * @return OnlineUserVM
     */
    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (onlineUserVM == null)
            onlineUserVM = new OnlineUserVMImpl(sdkContext, sdkContext.getGlobalVM());
        return onlineUserVM;
    }

    /**
     * 返回信令压缩包文件路径
     *
     * @return String
     */
    @Override
    public String getPackageSignalFile() {
        // Null until roomData and its package signal are both present.
        return roomData != null && roomData.packageSignal != null ? roomData.packageSignal.packageUrl : null;
    }

    /**
     * 获取视频播放器实例
     *
     * @return IBJYVideoPlayer
     */
    @Override
    public IBJYVideoPlayer getPlayer() {
        return player;
    }

    /**
     * 获取录课类型
     *
     * @return int
     */
    @Override
    public int getRecordType() {
        // Needs roomData, so call only after launch.
        return roomData.recordType;
    }

    /**
     * 获取房间 id
     *
     * @return long
     */
    @Override
    public long getRoomId() {
        return roomId;
    }

    /**
     * 获取房间登录token
     *
     * @return String
     */
    @Override
    public String getRoomToken() {
        return token;
    }

    /**
     * 获取老师用户
     *
     * @return IUserModel
     */
    @Override
    public IUserModel getTeacherUser() {
        return sdkContext.getTeacherUser();
    }

    /**
     * 工具箱互动VM
     *
     * @return ToolBoxVM
     */
    @Override
    public ToolBoxVM getToolBoxVM() {
        if (toolBoxVM == null)
            toolBoxVM = new ToolBoxVMImpl(sdkContext);
        return toolBoxVM;
    }

    /**
     * 获取视频信息
     *
     * @return Map<String, UserVideo>
     */
    @Override
    public Map<String, PBRoomData.UserVideo> getUserVideoInfo() {
        // Needs roomData, so call only after launch.
        return roomData.userVideoMap;
    }


    /**
     * 是否离线播放
     *
     * @return boolean
     */
    @Override
    public boolean isPlayBackOffline() {
        return offlinePlayback;
    }

    /**
     * 获取课节id
     *
     * @return String
     */
    public String getSessionIdText() {
        return String.valueOf(sessionId);
    }

    /**
     * @return 得到新的pptvm
     */
    @Override
    public PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface pptFragment) {
        // Remembers the fragment so STATE_STARTED can start it; each call builds a new PPTVM over
        // the shared DocListVM.
        this.pptFragment = pptFragment;
        return new PPTVMImpl(pptFragment, sdkContext, getDocListVM());
    }

    /**
     * 创建新的涂鸦VM
     *
     * @param listener 涂鸦VM回调
     *
     * @return ShapeVM
     */
    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener) {
        // A new instance on every call; this class keeps no reference to it.
        return new ShapeVMImpl(sdkContext, listener);
    }

    /**
     * 退出房间
     *
     * @return void
     */
    @Override
    public void quitRoom() {

        // Destroys only the view models that were lazily created, then the context and engine,
        // before releasing the player.
        if (chatVM != null)
            chatVM.destroy();
        if (docListVM != null)
            docListVM.destroy();
        if (toolBoxVM != null)
            toolBoxVM.destroy();
        if (onlineUserVM != null)
            onlineUserVM.destroy();
        if (sdkContext != null)
            sdkContext.onDestroy();
        if (engine != null)
            engine.destroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (launchListener != null)
            launchListener = null;
        // Cancels pending online requests; offline rooms have no loader.
        if (mDataLoader != null) {
            mDataLoader.cancel();
            mDataLoader = null;
        }
        // Disposes the launch and stream subscriptions so no callback reaches the cleared listener
        // or player.
        LPRxUtils.dispose(roomDisposable);
        LPRxUtils.dispose(offlineDisposable);
        LPRxUtils.dispose(mediaDisposable);
        LPRxUtils.dispose(presenterDisposable);
        try {
            // Deletes the per-instance download directory; failures in this block are only printed
            // so quitting still finishes.
            FileUtils.safeDeleteFile(cacheDir);
            // Only DownloadModel rooms set offlineDir and recordPrefs. When the summed entry sizes
            // exceed 524,288,000 bytes (500 MiB), the least recent entry and its directory are
            // removed, one per quit, and the list is saved.
            if (offlineDir != null) {
                long cacheSize = 0;
                for (PlaybackRecordEntry entry : recordList) {
                    cacheSize += entry.size;
                }
                if (cacheSize > (1024 * 1024 * 500)) {
                    PlaybackRecordEntry entry = recordList.removeLast();
                    FileUtils.safeDeleteFile(new File(offlineDir, entry.key));
                }
                // Saves the list in recent-first order for the next recordPlayback.
                recordPrefs.edit().putString("playback_record", new Gson().toJson(recordList)).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliLogger.getInstance().info("quitRoom");
    }

    /**
     * 公告
     *
     * @return void
     */
    @Override
    public void requestAnnouncement() {
        // The reply arrives on the notice change stream behind getObservableOfAnnouncementChange.
        sdkContext.getRoomServer().requestNotice();
    }

    /**
     * 设置消息模式是否为 TAOnly
     *
     * @return void
     */
    @Override
    public void setMessageModeTAOnly(boolean isOnly) {
        // Forwards the flag to the engine that filters chat signals.
        if (engine != null)
            engine.setMessageModeTAOnly(isOnly);
    }

    /**
     * 尝试本地文件
     *
     * @return HashMap<String, String>
     */
    @Override
    public HashMap<String, String> tryLocalPPTFile() {
        // Needs roomData, so call only after launch.
        return roomData.pptFiles;
    }

    /**
     * One offline cache entry: key names the directory under offlineDir, and size counts toward
     * the 500 MiB cap in quitRoom.
     */
    public class PlaybackRecordEntry {
        public String key;
        public long size;

        PlaybackRecordEntry(String key, long size) {
            this.key = key;
            this.size = size;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality by key alone lets recordPlayback find a stored entry with indexOf whatever
            // its size.
            return obj instanceof PlaybackRecordEntry && ((PlaybackRecordEntry) obj).key.equals(key);
        }
    }

    /**
     * Loads the saved list, builds the key and moves this room to the front. E.g. room 123 with
     * session 45 gives "123_45", and with session 0 gives "123". The new entry, with size 0,
     * replaces any stored one and is returned for LocalSignalLoader.
     */
    private PlaybackRecordEntry recordPlayback(long classId, long sessionId) {
        recordList.clear();
        String json = recordPrefs.getString("playback_record", "");
        if (!TextUtils.isEmpty(json)) {
            // Replaces the cleared list with the stored one, so an empty preference keeps an empty
            // list.
            recordList = new Gson().fromJson(json, new TypeToken<LinkedList<PlaybackRecordEntry>>() {
            }.getType());
        }
        String key = String.valueOf(classId);
        if (sessionId > 0) key += "_" + sessionId;
        PlaybackRecordEntry mRecordEntry = new PlaybackRecordEntry(key, 0);

        int pos = recordList.indexOf(mRecordEntry);
        if (pos != -1) {
            recordList.remove(pos);
            recordList.addFirst(mRecordEntry);
        } else {
            recordList.addFirst(mRecordEntry);
        }
        return mRecordEntry;
    }

}
