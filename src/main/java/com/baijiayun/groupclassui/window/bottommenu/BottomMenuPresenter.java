package com.baijiayun.groupclassui.window.bottommenu;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.RxUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The menu's cloud record: on and off, and, for a class recorded before, a choice to continue that
 * recording or to start a new one.
 */
class BottomMenuPresenter implements BasePresenter {
    private final BottomMenuWindow view;
    /**
     * Must be set before subscribe; destroy clears it.
     */
    private IRouter iRouter;
    private Disposable disposableOfEnterRoom;
    private Disposable disposableOfCloudRecord;
    private Disposable disposableOfProcessing;
    /** Whether this class has been recorded since the room was entered. */
    private boolean hasRecorded;

    BottomMenuPresenter(BottomMenuWindow view) {
        this.view = view;
    }

    @Override
    public void setRouter(IRouter router) {
        iRouter = router;
    }

    /** Follows the cloud record of each room entered. */
    @Override
    public void subscribe() {
        disposableOfEnterRoom = iRouter.getSubjectByKey(EventKey.EnterRoomSuccess)
                .ofType(Boolean.class)
                .filter(entered -> entered)
                .subscribe(entered -> {
                    // A second room entry drops the previous status subscription, so only one
                    // feeds the menu.
                    RxUtil.dispose(disposableOfCloudRecord);
                    // A room already recording at entry counts as recorded.
                    hasRecorded = iRouter.getLiveRoom().getCloudRecordStatus();
                    view.showCloudRecord(hasRecorded);
                    disposableOfCloudRecord = iRouter.getLiveRoom().getObservableOfCloudRecordStatus()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(recording -> {
                                // Stopping never clears this flag; it only ever turns true.
                                hasRecorded |= recording;
                                view.showCloudRecord(recording);
                            });
                });
    }

    void switchCloudRecord() {
        // Decides by the room's live status, not by hasRecorded.
        if (iRouter.getLiveRoom().getCloudRecordStatus()) {
            iRouter.getLiveRoom().requestCloudRecord(false);
        } else if (hasRecorded) {
            view.showCloudRecordRestartDialog();
        } else {
            iRouter.getLiveRoom().requestCloudRecord(true);
        }
    }

    void continueCloudRecord() {
        iRouter.getLiveRoom().requestCloudRecord(true);
    }

    /** The recording so far is closed and processed for playback, then a new one starts. */
    void startNewCloudRecord() {
        // The new recording is requested only after the processing request emits.
        disposableOfProcessing = iRouter.getLiveRoom().requestCloudRecordStartProcessing()
                .subscribe(model -> iRouter.getLiveRoom().requestCloudRecord(true));
    }

    @Override
    public void destroy() {
        // All three subscriptions are dropped before the router, so no late emission reaches the
        // view.
        RxUtil.dispose(disposableOfEnterRoom);
        RxUtil.dispose(disposableOfCloudRecord);
        RxUtil.dispose(disposableOfProcessing);
        iRouter = null;
    }
}
