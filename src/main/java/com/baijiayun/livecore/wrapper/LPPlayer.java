/*
 * Declares the contract for playing other users' audio and video: starting and stopping playback
 * per user id into an LPVideoView, switching definition, muting, speaker output and choosing the
 * transport link type. Playback state is exposed as two concurrent maps keyed by String. Changes
 * reach callers as RxJava streams for video size, network quality, volume, link type and downlink
 * loss.
 */
package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 这个类主要用来管理播放器,包括视频播放的添加、删除,画质的切换等功能
 */
public interface LPPlayer {

    /**
     * 获取当前播放对象的信息
     */
    ConcurrentHashMap<String, LPAVMediaModel> getChmUserStream();

    /**
     * Unlike getChmUserStream, the values here are LPMediaModel; because it is a
     * ConcurrentHashMap, it can be iterated while entries change without
     * ConcurrentModificationException.
     */
    ConcurrentHashMap<String, LPMediaModel> getChmUserMediaModel();

    /**
     * 切换视频清晰度
     *
     * @param userId 用户id
     * @param quality 视频画质
     */
    void changeVideoDefinition(String userId, LPConstants.VideoDefinition quality);

    /**
     * 获取视频的播放大小动态变化
     */
    Observable<LPVideoSizeModel> getObservableOfVideoSizeChange();

    /**
     * 播放视频
     *
     * @param userId 用户id
     * @param videoView 承载视频的视图
     */
    void playVideo(String userId, LPVideoView videoView);

    /**
     * 播放视频
     *
     * @param userId 用户id
     * @param videoView 承载视频的视图
     * @param videoDefinition 视频清晰度
     */
    void playVideo(String userId, LPVideoView videoView, LPConstants.VideoDefinition videoDefinition);

    /**
     * 停止播放音视频
     *
     * @param userId 用户id
     */
    void playAVClose(String userId);

    /**
     * 播放音频
     *
     * @param userId 用户id
     */
    void playAudio(String userId);

    /**
     * 释放播放器
     */
    void release();

    void mute();

    void unMute();

    void replay(String userId);

    /**
     * @param enable 是否开启外放
     */
    void enableSpeakerPhone(boolean enable);

    LPConstants.VideoDefinition getVideoDefinition(String userId);

    boolean isRemoteAudioAvailable(String userId);

    boolean isRemoteVideoAvailable(String userId);

    boolean isVideoPlaying(String userId);

    void addPlayerListener(LPPlayerListener listener);

    void removePlayerListener(LPPlayerListener listener);

    /**
     * Returns a boolean, so callers can tell whether the change took effect; getLinkType reads the
     * current value.
     */
    boolean setLinkType(LPConstants.LPLinkType linkType);

    LPConstants.LPLinkType getLinkType();

    /**
     * Unlike the per-user methods, this looks a stream up by an int stream id, not by a user id
     * string.
     */
    Map<Object, Object> getStreamInfo(int streamId);

    boolean setLinkTypeTcpWithCdn(String cdnType);

    boolean switchUdpDownLinkServer();

    /**
     * Reports its outcome as an int status rather than the boolean used by setLinkType.
     */
    int setRemoteVideoStreamType(String userId, BJYRtcCommon.DualStreamType dualStreamType);

    /**
     * 获取网络质量的订阅
     *
     * @param userId 用户id
     */
    Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality(String userId);

    /**
     * Takes a user id like getObservableOfNetworkQuality; the recorder's volume stream takes none.
     */
    Flowable<LPConstants.VolumeLevel> getObservableOfVolume(String userId);

    Flowable<LPConstants.LPLinkType> getObservableOfLinkType();

    /**
     * Each emission is a whole List of RemoteStreamStats rather than a single value per user.
     */
    Flowable<List<BJYRtcEventObserver.RemoteStreamStats>> getObservableOfDownLinkLossRate();
}
