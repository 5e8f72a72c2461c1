/*
 * Holds the state and logic both recorders share, and leaves the engine work to subclasses through
 * the abstract publish, apply and preview hooks. Each attach or detach sets the wanted flag and
 * lets the subclass apply it. It then emits the value on micOn or cameraOn and, while publishing,
 * tells the room again. publish numbers each publish and gives it a stream id and session before
 * the subclass starts it. Remote control signals for this user become the same attach and detach
 * calls, and engine failures are posted to the main thread as a stop or a detach.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.google.gson.Gson;
import com.ixtavan.baijiashilian.liveplayer.LivePlayerInfo;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.UUID;

/**
 * What both recorders share: the microphone and camera wanted (attached), the capture definition,
 * the link, the numbers of each publish, and the streams of their changes. Each publish tells the
 * room of the user's media ("media_publish", "media_unpublish"), and a teacher's
 * "media_remote_control" for the user turns the microphone and camera on or off.
 */
abstract class LPRecorderBase implements LPRecorder {
    private static final String TAG = "LPRecorder";

    final LPAVManagerImpl manager;
    /**
     * Engine callbacks post through this so their effects run on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean audioAttached;
    boolean videoAttached;
    LPCameraView cameraView;
    LPConstants.LPResolutionType definition = LPConstants.LPResolutionType.STD;
    LPConstants.LPLinkType linkType = LPConstants.LPLinkType.UDP;
    /**
     * Volatile because the RTC engine's thread writes it while other threads read it.
     */
    volatile LPIpAddress upLinkServer;
    boolean beautyOn;
    /**
     * Starts at 0 and rises by one on each publish; it names the stream and picks the answer of
     * getUpStreamInfo.
     */
    private int publishIndex;
    private int streamId;
    private String publishSession;
    final LPParameter<LPVideoScreenshot> screenshots = new LPParameter<>();
    final LPParameter<LPConstants.LPResolutionType> definitions = new LPParameter<>();
    final LPParameter<LPConstants.LPLinkType> linkTypes = new LPParameter<>();
    final LPParameter<BJYRtcEventObserver.LocalStreamStats> upLinkStats = new LPParameter<>();
    final LPParameter<Boolean> cameraOn = new LPParameter<>();
    final LPParameter<Boolean> micOn = new LPParameter<>();
    final LPParameter<Boolean> beauty = new LPParameter<>();
    final LPParameter<LPConstants.MediaNetworkQuality> networkQuality = new LPParameter<>();
    final LPParameter<LPConstants.VolumeLevel> volume = new LPParameter<>();
    /**
     * Serialized, so values pushed from several threads reach subscribers one at a time.
     */
    final Subject<byte[]> audioData = PublishSubject.<byte[]>create().toSerialized();
    private final PublishSubject<LPResRoomMediaControlModel> mediaControl = PublishSubject.create();
    private final Disposable mediaControls;

    LPRecorderBase(LPAVManagerImpl manager) {
        this.manager = manager;
        Gson gson = new Gson();
        // Kept so that release can end the subscription.
        mediaControls = manager.sdkContext.getRoomServer().getObservableOf("media_remote_control")
                .map(signal -> gson.fromJson(signal, LPResRoomMediaControlModel.class))
                .filter(control -> control.user != null && manager.isCurrentUser(control.user.userId) && control.mediaSourceType == null)
                .subscribe(this::onMediaControl);
    }

    private void onMediaControl(LPResRoomMediaControlModel control) {
        // Only a flag that differs is changed, so a control repeating the current state applies
        // nothing and sends no signal.
        if (control.audioOn != audioAttached) {
            if (control.audioOn) attachAudio();
            else detachAudio();
        }
        if (control.videoOn != videoAttached) {
            if (control.videoOn) attachVideo();
            else detachVideo();
        }
        // Forwarded after applying, so subscribers see the recorder already in the new state.
        mediaControl.onNext(control);
    }

    /** Starts sending what is attached. */
    abstract void startPublishing();

    abstract void stopPublish();

    /** The engine takes the microphone or the camera as now attached. */
    abstract void applyAudio();

    abstract void applyVideo();

    abstract void applyDefinition();

    /** The up link changed: publishing goes on over it. */
    abstract void applyLink();

    abstract void stopPreview();

    void sendMediaSignal(String messageType) {
        // Carries the current flags and the name of the current publish, so it reflects any change
        // made just before.
        LPMediaModel media = new LPMediaModel();
        media.user = manager.sdkContext.getCurrentUser();
        media.audioOn = audioAttached;
        media.videoOn = videoAttached;
        media.streamName = getStreamName();
        manager.sdkContext.getRoomServer().send(messageType, media);
    }

    @Override
    public void publish() {
        // The index, stream id and session are set before startPublishing, which reads the stream
        // name and id from them; for example, user 42's second publish is sent as 42_2.
        publishIndex++;
        streamId = manager.nextStreamId();
        publishSession = UUID.randomUUID().toString();
        startPublishing();
    }

    @Override
    public void stopPublishing() {
        // Guarded so stopPublish runs only while publishing; the RTC recorder counts a pending
        // publish here too.
        if (isPublishing()) {
            stopPublish();
        }
    }

    @Override
    public LPError setCaptureVideoDefinition(LPConstants.LPResolutionType definition) {
        // Compared by enum position: any definition declared after the room's maximum is refused
        // with code -1, and nothing changes.
        if (definition.ordinal() > getMaxVideoDefinition().ordinal()) {
            return new LPError(-1, "the room allows video up to " + getMaxVideoDefinition());
        }
        // Stored before applyDefinition, which reads the field; listeners hear of it only after it
        // is applied.
        this.definition = definition;
        applyDefinition();
        definitions.setParameter(definition);
        // Null means the definition was accepted.
        return null;
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return definition;
    }

    @Override
    public LPConstants.LPResolutionType getMaxVideoDefinition() {
        LPConstants.LPResolutionType max = manager.sdkContext.getRoomInfo().maxVideoDefinition;
        // HIGH when the room sets no maximum.
        return max == null ? LPConstants.LPResolutionType.HIGH : max;
    }

    private void mediaChanged() {
        // While publishing, the room is told the new flags; otherwise they go with the next
        // publish signal.
        if (isPublishing()) {
            sendMediaSignal("media_publish");
        }
    }

    @Override
    public void attachAudio() {
        // Set before applyAudio, which reads it; the signal goes last so it carries the new value.
        audioAttached = true;
        applyAudio();
        micOn.setParameter(true);
        mediaChanged();
    }

    @Override
    public void detachAudio() {
        audioAttached = false;
        applyAudio();
        micOn.setParameter(false);
        mediaChanged();
    }

    @Override
    public void attachVideo() {
        videoAttached = true;
        applyVideo();
        cameraOn.setParameter(true);
        mediaChanged();
    }

    @Override
    public void detachVideo() {
        videoAttached = false;
        applyVideo();
        cameraOn.setParameter(false);
        mediaChanged();
    }

    @Override
    public void attachAVideo() {
        // These are two separate changes, so while publishing the room gets two media_publish
        // signals, the first with audio on and video as before.
        attachAudio();
        attachVideo();
    }

    @Override
    public void detachAVideo() {
        detachAudio();
        detachVideo();
    }

    /** The camera is no longer to be used: the video is detached and the preview dropped. */
    @Override
    public void invalidVideo() {
        // Detaching first also tells the room, while publishing, that video is off.
        detachVideo();
        stopPreview();
    }

    @Override
    public boolean isAudioAttached() {
        return audioAttached;
    }

    @Override
    public boolean isVideoAttached() {
        return videoAttached;
    }

    @Override
    public String getPublishSession() {
        // Null outside a publish; each publish draws a new random UUID.
        return isPublishing() ? publishSession : null;
    }

    @Override
    public int getPublishIndex() {
        return publishIndex;
    }

    /** The name others play this publish by. */
    @Override
    public String getStreamName() {
        // For user 42 after two publishes this is 42_2; before any publish the index is 0.
        return manager.sdkContext.getCurrentUser().getUserId() + "_" + publishIndex;
    }

    @Override
    public int getStreamId() {
        return streamId;
    }

    @Override
    public LPCameraView getCameraView() {
        return cameraView;
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void openFlashLight() {
        setTorch(true);
    }

    @Override
    public void closeFlashLight() {
        setTorch(false);
    }

    /** The torch of the first camera that has one. */
    private void setTorch(boolean on) {
        CameraManager cameras = (CameraManager) manager.sdkContext.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Cameras are tried in the order listed, and the first that accepts the torch ends the
            // search.
            for (String id : cameras.getCameraIdList()) {
                try {
                    cameras.setTorchMode(id, on);
                    return;
                } catch (IllegalArgumentException e) {
                    LPLogger.d(TAG, "camera " + id + " has no torch");
                }
            }
        } catch (CameraAccessException e) {
            LPLogger.e(TAG, "torch: " + e.getMessage());
        }
    }

    @Override
    public void switchUDPLink(String address, int port) {
        // The link type is not changed; the subclass decides how the new server is used.
        upLinkServer = new LPIpAddress(address, port);
        applyLink();
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        return upLinkServer;
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return linkType;
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        return new LPMediaResolutionModel(definition.getWidth(), definition.getHeight());
    }

    /** The stream of the current publish, by its index. */
    @Override
    public LivePlayerInfo getUpStreamInfo(int index) {
        // Only the current publish is described: an older index, or no publish, gives null.
        if (!isPublishing() || index != publishIndex) {
            return null;
        }
        LivePlayerInfo info = new LivePlayerInfo();
        info.streamId = streamId;
        info.streamName = getStreamName();
        // Null until a server is known.
        info.server = upLinkServer == null ? null : upLinkServer.toString();
        LPMediaResolutionModel resolution = getResolution();
        info.width = resolution.width;
        info.height = resolution.height;
        return info;
    }

    @Override
    public PublishSubject<LPResRoomMediaControlModel> getMediaControlModelPublishSubject() {
        return mediaControl;
    }

    @Override
    public boolean isBeautyFilterOn() {
        return beautyOn;
    }

    @Override
    public void openBeautyFilter() {
        beautyOn = true;
        beauty.setParameter(true);
    }

    @Override
    public void closeBeautyFilter() {
        beautyOn = false;
        beauty.setParameter(false);
    }

    @Override
    public Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot() {
        return screenshots.getFlowable();
    }

    @Override
    public Flowable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return definitions.getFlowable();
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkTypes.getFlowable();
    }

    @Override
    public Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate() {
        return upLinkStats.getFlowable();
    }

    @Override
    public Flowable<Boolean> getObservableOfCameraOn() {
        return cameraOn.getFlowable();
    }

    @Override
    public Flowable<Boolean> getObservableOfMicOn() {
        return micOn.getFlowable();
    }

    @Override
    public Flowable<Boolean> getObservableOfBeautyFilterChange() {
        return beauty.getFlowable();
    }

    @Override
    public Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality() {
        return networkQuality.getFlowable();
    }

    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume() {
        return volume.getFlowable();
    }

    @Override
    public Observable<byte[]> getObservableOfAudioData() {
        return audioData;
    }

    @Override
    public void release() {
        // The remote-control subscription ends first, so no control can attach media during
        // teardown.
        mediaControls.dispose();
        stopPublishing();
        stopPreview();
    }

    //===================== failures the engines report =====================

    void onPublishFailed() {
        // Stopping runs on the main thread and is skipped if publishing has already ended.
        mainHandler.post(this::stopPublishing);
    }

    /** The microphone or the camera could not be opened: it is detached. */
    void onDeviceFailed(boolean microphone) {
        mainHandler.post(() -> {
            // Detaching also updates the micOn or cameraOn stream and, while publishing, the room.
            if (microphone) detachAudio();
            else detachVideo();
        });
    }
}
