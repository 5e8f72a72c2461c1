/*
 * Handles the result of a room re-entry launch and reports progress through the router. Each
 * callback returns at once if the activity is finishing or destroyed. Errors are shown as a
 * reminder and also sent to open the re-enter dialog. Steps become "n/total" reminder text, and
 * success wires the new room in and announces ReEnterRoomSuccess.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;

import static com.baijiayun.groupclassui.global.EventKey.ReEnterDialog;
import static com.baijiayun.groupclassui.global.EventKey.ReEnterRoomSuccess;
import static com.baijiayun.groupclassui.global.EventKey.ReminderErrorMessage;
import static com.baijiayun.groupclassui.global.EventKey.ReminderMessage;

class RoomLaunchListener implements LPLaunchListener {
    final GroupClassActivity activity;

    RoomLaunchListener(GroupClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLaunchError(LPError lpError) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // Both subjects are BehaviorSubjects, so a late subscriber still gets the last message and
        // error.
        activity.router.getSubjectByKey(ReminderErrorMessage).onNext(lpError.getMessage());
        activity.router.getSubjectByKey(ReEnterDialog).onNext(lpError);
    }

    @Override
    public void onLaunchSteps(int steps, int stepsCount) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        String steptext = "正在尝试重新连接...";
        steptext = steptext + steps + "/" + stepsCount;
        activity.router.getSubjectByKey(ReminderMessage).onNext(steptext);
    }

    @Override
    public void onLaunchSuccess(LiveRoom liveRoom) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // Subscriptions are made on the new room, before the router takes it and before
        // ReEnterRoomSuccess is sent.
        activity.subscribeWithLiveRoom(liveRoom);
        // The capture definition comes from the UI-wide default and is set before the router
        // exposes the room.
        liveRoom.getRecorder().setCaptureVideoDefinition(InteractiveClassUI.defaultResolution);
        activity.router.setLiveRoom(liveRoom);
        activity.router.getSubjectByKey(ReminderMessage).onNext("连接成功！");
        activity.router.getSubjectByKey(ReEnterRoomSuccess).onNext(true);
        // The flag is both emitted and stored, so code that reads the store later still sees the
        // re-entry.
        activity.router.setObjectByKey(ReEnterRoomSuccess, true);
        // The full-screen container resubscribes last, once the router holds the new room.
        activity.fullContainer.subscribe();
    }
}
