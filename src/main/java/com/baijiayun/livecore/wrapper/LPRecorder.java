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

import g.a.g_2;
import g.a.k.b_2;
import g.a.r;

/**
 * 作用是视频的推流，并且可以和视频预览的view进行绑定
 */
public interface LPRecorder {
    void publish();

    void stopPublishing();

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

    int getStreamId();

    LPIpAddress getUpLinkServer();

    boolean getCameraOrientation();

    int getCameraCount();

    LPConstants.LPResolutionType getMaxVideoDefinition();

    /**
     * 视频截图
     */
    void takeVideoScreenshot(String path);

    g_2<LPVideoScreenshot> getObservableOfVideoScreenshot();

    g_2<LPConstants.LPResolutionType> getObservableOfVideoDefinition();

    g_2<LPConstants.LPLinkType> getObservableOfLinkType();

    g_2<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate();

    g_2<Boolean> getObservableOfCameraOn();

    g_2<Boolean> getObservableOfMicOn();

    g_2<Boolean> getObservableOfBeautyFilterChange();

    @Deprecated
    g_2<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality();

    g_2<LPConstants.VolumeLevel> getObservableOfVolume();

    r<byte[]> getObservableOfAudioData();

    void setLocalVideoMirror(boolean isMirror);

    // 获取上行流信息
    LivePlayerInfo getUpStreamInfo(int index);

    b_2<LPResRoomMediaControlModel> getMediaControlModelPublishSubject();

    boolean isBeautyFilterOn();

    void openBeautyFilter();

    void closeBeautyFilter();
}
