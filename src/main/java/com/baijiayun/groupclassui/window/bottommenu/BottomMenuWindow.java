/*
 * Wires the menu's buttons after the base constructor has built the view and fetched the router.
 * Chat, users, courseware and toolbox post true on router event subjects; cloud record goes to the
 * presenter; hands up asks the room's speak queue. The user's role decides which buttons stay
 * visible. The presenter is created last and tracks the recording state, calling back
 * showCloudRecord and showCloudRecordRestartDialog.
 */
package com.baijiayun.groupclassui.window.bottommenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.CloudRecordRestartDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;

/**
 * The classroom's menu: chat, users, and for the teacher and assistant courseware, toolbox and
 * cloud record; for students, hands up.
 */
public class BottomMenuWindow extends BaseWindow {
    BottomMenuPresenter presenter;

    public BottomMenuWindow(Context context) {
        super(context);
        $.id(R.id.menu_chat).clicked(v -> iRouter.getSubjectByKey(EventKey.OpenChatWindow).onNext(true));
        $.id(R.id.menu_users).clicked(v -> iRouter.getSubjectByKey(EventKey.DisplayUserList).onNext(true));
        $.id(R.id.menu_courseware).clicked(v -> iRouter.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(true));
        $.id(R.id.menu_toolbox).clicked(v -> iRouter.getSubjectByKey(EventKey.OpenToolbox).onNext(true));
        $.id(R.id.menu_cloud_record).clicked(v -> presenter.switchCloudRecord());
        $.id(R.id.menu_hands_up).clicked(v -> raiseHand());
        // The room is read here, in the constructor, so the router and its room must already be
        // set when the menu is built.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            $.id(R.id.menu_courseware).gone();
            $.id(R.id.menu_toolbox).gone();
            $.id(R.id.menu_cloud_record).gone();
        } else {
            $.id(R.id.menu_hands_up).gone();
        }
        // Assigned after the click handlers that use it; the cloud record handler reads the field
        // only when tapped.
        presenter = new BottomMenuPresenter(this);
        presenter.setRouter(iRouter);
        presenter.subscribe();
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_menu, null);
    }

    /** A student raises a hand for the teacher's hands-up list, unless the teacher forbids raising hands. */
    private void raiseHand() {
        if (iRouter.getLiveRoom().getForbidRaiseHandStatus()) {
            showToastMessage(getString(R.string.menu_hands_up_forbidden));
            return;
        }
        iRouter.getLiveRoom().getSpeakQueueVM().requestSpeakApply();
        showToastMessage(getString(R.string.menu_hands_up_sent));
    }

    void showCloudRecord(boolean recording) {
        ((TextView) $.id(R.id.menu_cloud_record).view()).setText(recording ? R.string.menu_cloud_record_stop : R.string.menu_cloud_record);
    }

    void showCloudRecordRestartDialog() {
        // The column menu overrides this to give the dialog its own listener.
        new CloudRecordRestartDialog(context, new BottomMenuRecordListener(this)).show();
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed before the base drops the router, because its subscriptions
        // read the router.
        presenter.destroy();
        super.onDestroy();
    }
}
