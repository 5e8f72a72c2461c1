/*
 * Declares the contract for publishing the local user's camera and microphone: attaching or
 * detaching audio and video, starting and stopping the publish, and binding a camera preview. It
 * also covers capture settings such as resolution, camera switching, flash, mirroring and beauty
 * filter, plus the uplink transport: UDP server, TCP with CDN and link type. State changes reach
 * callers as RxJava Flowables and Observables for screenshots, definition, link type, uplink loss,
 * camera and microphone state, volume and raw audio bytes.
 */
package com.baijiayun.livecore.wrapper;

import android.view.View;

import com.ixtavan.baijiashilian.liveplayer.LivePlayerInfo;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMediaResolutionModel;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 作用是视频的推流，并且可以和视频预览的view进行绑定
 */
public interface LPRecorder {
    void publish();

    void stopPublishing();

    /**
     * Returns an LPError, so the caller has to check the result; getVideoDefinition and
     * getMaxVideoDefinition read values of the same LPResolutionType kind.
     */
    LPError setCaptureVideoDefinition(LPConstants.LPResolutionType definition);

    void attachAudio();

    void detachAudio();

    void attachVideo();

    void detachVideo();

    void attachAVideo();

    void detachAVideo();

    void invalidVideo();

    boolean isAudioAttached();

    boolean isVideoAttached();

    boolean isPublishing();

    String getPublishSession();

    void switchCamera();

    <T extends View> T getPreview();

    void setPreview(LPCameraView cameraView);

    LPCameraView getCameraView();

    void release();

    int enableDualStreamMode(boolean enable);

    void openFlashLight();

    void closeFlashLight();

    void switchUDPLink(String address, int port);

    boolean setTcpWithCdn(String cdnType);

    LPMediaResolutionModel getResolution();

    boolean setLinkType(LPConstants.LPLinkType linkType);

    LPConstants.LPLinkType getLinkType();

    LPConstants.LPResolutionType getVideoDefinition();

    int getPublishIndex();

    String getStreamName();

    /**
     * LivePlayerEventAdapter.onAVPlayLag compares each incoming stream index against this id to
     * decide whether a lag report belongs to the recorder or to the player.
     */
    int getStreamId();

    LPIpAddress getUpLinkServer();

    boolean getCameraOrientation();

    int getCameraCount();

    LPConstants.LPResolutionType getMaxVideoDefinition();

    /**
     * 视频截图
     */
    void takeVideoScreenshot(String userId);

    /**
     * In the RTC recorder, AVManagerEventObserver.onScreenshotReady supplies the user id and image
     * path that these screenshot models carry.
     */
    Flowable<LPVideoScreenshot> getObservableOfVideoScreenshot();

    Flowable<LPConstants.LPResolutionType> getObservableOfVideoDefinition();

    Flowable<LPConstants.LPLinkType> getObservableOfLinkType();

    Flowable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate();

    Flowable<Boolean> getObservableOfCameraOn();

    Flowable<Boolean> getObservableOfMicOn();

    Flowable<Boolean> getObservableOfBeautyFilterChange();

    /**
     * Deprecated, and unlike the player's version it takes no user id.
     */
    @Deprecated
    Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality();

    Flowable<LPConstants.VolumeLevel> getObservableOfVolume();

    /**
     * Raw audio comes as byte arrays through an Observable, not a Flowable like the other streams
     * here.
     */
    Observable<byte[]> getObservableOfAudioData();

    void setLocalVideoMirror(boolean isMirror);

    // 获取上行流信息
    LivePlayerInfo getUpStreamInfo(int index);

    /**
     * Returns the PublishSubject itself, so holders can both subscribe to media control models and
     * push new ones into it.
     */
    PublishSubject<LPResRoomMediaControlModel> getMediaControlModelPublishSubject();

    boolean isBeautyFilterOn();

    void openBeautyFilter();

    void closeBeautyFilter();
}
