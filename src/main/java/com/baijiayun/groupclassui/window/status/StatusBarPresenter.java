/*
 * Drives the classroom status bar: once the router reports a successful room entry, it shows the
 * room title and starts two streams that push uplink and downlink packet loss to the view on the
 * main thread, each with a graded network quality. The router must be given through setRouter
 * before subscribe, because subscribe and every later step read it. The exit, help and setting
 * actions only emit true on router subjects and leave the windows to their subscribers. destroy
 * disposes the three subscriptions and drops the router.
 */
package com.baijiayun.groupclassui.window.status;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.RxUtil;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatusBarPresenter implements StatusBarContract.Presenter {
    /**
     * Holds the room-entry subscription made in subscribe; the two loss-rate subscriptions are
     * only created once that event fires.
     */
    private Disposable disposableOfClassEnterStatus;
    // 上行丢包率Disposable
    private Disposable disposableOfUpLinkLossRate;
    // 下行丢包率Disposable
    private Disposable disposableOfDownLinkLossRate;

    private IRouter iRouter;
    private StatusBarContract.View view;

    StatusBarPresenter(StatusBarContract.View view) {
        this.view = view;
    }

    /**
     * Grades a loss rate against the partner config's level list, which must hold at least three
     * entries; each Integer is widened to double for the comparison. With levels 5, 10 and 20, a
     * rate of 7 fails the first test and passes the second, giving GOOD, while 20 or more gives
     * TERRIBLE.
     */
    private LPConstants.MediaNetworkQuality getNetworkQuality(double lossRate) {
        LPConstants.MediaNetworkQuality quality;
        List<Integer> levels = iRouter.getLiveRoom().getPartnerConfig().packetLossRate.packetLossRateLevel;
        if (lossRate < levels.get(0))
            quality = LPConstants.MediaNetworkQuality.EXCELLENT;
        else if (lossRate < levels.get(1))
            quality = LPConstants.MediaNetworkQuality.GOOD;
        else if (lossRate < levels.get(2))
            quality = LPConstants.MediaNetworkQuality.BAD;
        else
            quality = LPConstants.MediaNetworkQuality.TERRIBLE;
        return quality;
    }

    private void initData() {
        view.showClassName(iRouter.getLiveRoom().getRoomTitle());

        disposableOfUpLinkLossRate = iRouter.getLiveRoom().getRecorder().getObservableOfUpPacketLossRate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localStreamStats -> {
                    // Re-fetched on each event and null-checked; when it is null the update is
                    // skipped.
                    LPRecorder recorder = iRouter.getLiveRoom().getRecorder();
                    if (recorder != null) {
                        double lossRate;
                        // Reports the video send loss while video is attached, otherwise the audio
                        // send loss.
                        if (recorder.isVideoAttached()) {
                            lossRate = localStreamStats.videoPacketsLostRateSent;
                        } else {
                            lossRate = localStreamStats.audioPacketsLostRateSent;
                        }
                        view.showUpLinkLossRate(lossRate, getNetworkQuality(lossRate));
                    }
                });

        // Emissions are sampled to at most one per second, and empty lists are dropped so the
        // average below never divides by zero.
        disposableOfDownLinkLossRate = iRouter.getLiveRoom().getPlayer().getObservableOfDownLinkLossRate()
                .sample(1L, TimeUnit.SECONDS)
                .filter(remoteStreamStatsList -> remoteStreamStatsList.size() > 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(remoteStreamStatsList -> {
                    double lossRateSum = 0;
                    for (BJYRtcEventObserver.RemoteStreamStats stats : remoteStreamStatsList) {
                        lossRateSum += stats.receivedVideoLostRate;
                    }
                    // Plain mean of received video loss across remote streams: two streams at 2
                    // and 4 give 3.
                    double videoLossRate = lossRateSum / remoteStreamStatsList.size();
                    view.showDownLinkLossRate(videoLossRate, getNetworkQuality(videoLossRate));
                });
    }

    @Override
    public void destroy() {
        RxUtil.dispose(disposableOfClassEnterStatus);
        RxUtil.dispose(disposableOfUpLinkLossRate);
        RxUtil.dispose(disposableOfDownLinkLossRate);
        iRouter = null;
    }

    @Override
    public void exit() {
        iRouter.getSubjectByKey(EventKey.CloseDialog).onNext(true);
    }

    @Override
    public void help() {
        iRouter.getSubjectByKey(EventKey.HelpWindow).onNext(true);
    }

    @Override
    public void setRouter(IRouter router) {
        iRouter = router;
    }

    @Override
    public void setting() {
        iRouter.getSubjectByKey(EventKey.SettingWindow).onNext(true);
    }

    @Override
    public void subscribe() {
        // Only a true Boolean on EnterRoomSuccess triggers initData; other types and false are
        // filtered out.
        disposableOfClassEnterStatus = iRouter.getSubjectByKey(EventKey.EnterRoomSuccess)
                .ofType(Boolean.class)
                .filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> {
                    initData();
                });
    }
}
