package com.baijiayun.groupclassui.window.loading;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;

/**
 * Covers the classroom while the room is entered, showing each launch step, and reports the
 * launch to its listener.
 */
public class LoadingWindow extends BaseWindow implements LPLaunchListener {
    /**
     * Null until enterRoom; the launch callbacks rely on it.
     */
    private OnLoadingCompleteListener listener;

    public LoadingWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_loading, null);
    }

    /** Enters the room the extras name; the router has the room from here on. */
    public void enterRoom(Bundle extras, OnLoadingCompleteListener listener) {
        // Set before the launch so the first callback finds it.
        this.listener = listener;
        // iRouter must be set, so the context must be a GroupClassActivity.
        iRouter.setLiveRoom(enterRoom(context, extras, this));
    }

    /**
     * Enters by the code and name of the extras, or by their room id, sign and user (number, name,
     * type and avatar).
     */
    public static LiveRoom enterRoom(Context context, Bundle extras, LPLaunchListener listener) {
        String name = extras.getString(GroupClassActivity.EXTRA_NAME);
        // When both a code and a room id are given, the code wins.
        if (extras.containsKey(GroupClassActivity.EXTRA_CODE)) {
            return LiveSDK.enterRoom(context, extras.getString(GroupClassActivity.EXTRA_CODE), name, listener);
        }
        // A missing room id reads as 0. A user type that is not an LPUserType name throws
        // IllegalArgumentException.
        return LiveSDK.enterRoom(context, extras.getLong(GroupClassActivity.EXTRA_ROOM_ID), extras.getString(GroupClassActivity.EXTRA_USER_NUMBER),
                name, LPConstants.LPUserType.valueOf(extras.getString(GroupClassActivity.EXTRA_USER_TYPE, "Student")),
                extras.getString(GroupClassActivity.EXTRA_AVATAR), extras.getString(GroupClassActivity.EXTRA_SIGN), listener);
    }

    @Override
    public void onLaunchSteps(int step, int totalStep) {
        ProgressBar progress = (ProgressBar) $.id(R.id.loading_progress).view();
        // The max is set first so the progress is not clipped to the old max: old max 2 with step
        // 3 would show 2.
        progress.setMax(totalStep);
        progress.setProgress(step);
        ((TextView) $.id(R.id.loading_text).view()).setText(context.getString(R.string.loading_steps, step, totalStep));
        listener.onLoadingSteps(step, totalStep);
    }

    @Override
    public void onLaunchError(LPError error) {
        listener.onLoadingError(error);
    }

    @Override
    public void onLaunchSuccess(LiveRoom liveRoom) {
        listener.onLoadingComplete();
    }
}
