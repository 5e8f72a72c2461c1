/*
 * Reacts to the loading window's progress for the group class activity. On completion it finishes
 * setup, hands the router to the sync and blackboard containers, and removes the loading view from
 * the decor root one second later on the main thread. It also starts the marquee for roles other
 * than teacher or assistant. On error it removes the loading view and either requests the re-enter
 * dialog or finishes the activity. showMessage decides whether step and success reminders are also
 * pushed.
 */
package com.baijiayun.groupclassui.global;

import android.view.ViewGroup;

import com.baijiayun.groupclassui.window.loading.OnLoadingCompleteListener;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import static com.baijiayun.groupclassui.global.EventKey.ReEnterDialog;
import static com.baijiayun.groupclassui.global.EventKey.ReminderMessage;

class GroupClassLoadingListener implements OnLoadingCompleteListener {
    final GroupClassActivity activity;
    /**
     * When false, reminders are skipped, but the background setting and completion work still run.
     */
    final boolean showMessage;

    GroupClassLoadingListener(GroupClassActivity activity, boolean showMessage) {
        this.activity = activity;
        this.showMessage = showMessage;
    }

    @Override
    public void onLoadingComplete() {
        activity.initSuccess();
        if (activity.syncContainer != null)
            activity.syncContainer.setRouter(activity.router);
        if (activity.blackBoardContainer != null)
            activity.blackBoardContainer.setRouter(activity.router);
        // Kept in the activity's disposables so it can be disposed with them; the parent check
        // avoids removing a view that is already detached.
        Disposable disposable = Observable.timer(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (activity.loadingWindow.getParentViewGroup() != null) {
                        ((ViewGroup) activity.getWindow().getDecorView().getRootView()).removeView(activity.loadingWindow.getView());
                    }
                });
        activity.disposables.add(disposable);
        if(!activity.router.getLiveRoom().isTeacherOrAssistant()){
            activity.startMarqueeTape();
        }
        if (!showMessage) return;
        activity.router.getSubjectByKey(ReminderMessage).onNext("连接成功！");
    }

    @Override
    public void onLoadingError(LPError e) {
        ((ViewGroup) activity.getWindow().getDecorView().getRootView()).removeView(activity.loadingWindow.getView());
        // Without a router there is no subject to ask for the dialog, so the activity simply
        // closes.
        if (activity.router != null) {
            activity.router.getSubjectByKey(ReEnterDialog).onNext(e);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onLoadingSteps(int steps, int stepsCount) {
        // Step 2 is where the room background URL is applied, except in one-on-one templates.
        if (steps == 2 && activity.router.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.ONEONONE) {
            activity.roomBackgroundContainer.setBgUrl(activity.router.getLiveRoom().getRoomBackgroundUrl());
        }
        if (!showMessage) return;
        String steptext = "正在尝试重新连接...";
        // Example: step 3 of 5 appends "3/5" to the text.
        steptext = steptext + steps + "/" + stepsCount;
        activity.router.getSubjectByKey(ReminderMessage).onNext(steptext);
    }
}
