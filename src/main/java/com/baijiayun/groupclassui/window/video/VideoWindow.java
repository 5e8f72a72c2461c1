/*
 * Builds one seat's camera view from the user's id. The local user gets an LPCameraView set as the
 * recorder's preview; any other user gets an LPVideoView the player plays into, and onDestroy
 * closes only that playback. Input comes through a single touch handler. A move past the touch
 * slop drags the view by translation, and the release hands the screen point to the seat
 * container. A plain tap stores its offset within the window and adds a menu to the activity's
 * VideoMenuContainer. The four auth flags live here; VideoMenuMoreWindow flips them and reads them
 * for its labels.
 */
package com.baijiayun.groupclassui.window.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.SeatContainer;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

/**
 * A user's camera: the local user's preview, or the user's stream played. The teacher and
 * assistant drag it to the shared area or about it, and tap it for its menu.
 */
public class VideoWindow extends BaseWindow {
    /** The menu's point, from the window's top left. */
    public int currentX, currentY;
    final IUserModel user;
    final SeatContainer seatContainer;
    /**
     * These start false, and this class only reads them back through its getters.
     */
    boolean pptAuthOn, drawAuthOn, assistCameraOn, screenShareOn;
    /**
     * Raw screen coordinates of the press, so each translation is measured from where the finger
     * went down.
     */
    private float downX, downY;
    private boolean dragged;

    public VideoWindow(Context context, IUserModel user, SeatContainer seatContainer) {
        super(context);
        this.user = user;
        this.seatContainer = seatContainer;
        ((TextView) $.id(R.id.video_window_name).view()).setText(user.getName());
        view.setOnTouchListener(this::onTouch);
        FrameLayout content = (FrameLayout) $.id(R.id.video_window_content).view();
        if (user.getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            LPCameraView camera = new LPCameraView(context);
            content.addView(camera);
            iRouter.getLiveRoom().getRecorder().setPreview(camera);
        } else {
            LPVideoView video = new LPVideoView(context);
            content.addView(video);
            iRouter.getLiveRoom().getPlayer().playVideo(user.getUserId(), video);
        }
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_video, null);
    }

    private boolean onTouch(View v, MotionEvent event) {
        // Anyone other than a teacher or assistant gets false, so the touch is not consumed here.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dragged stays true until the next press once it is set. With a slop of 16, a
                // move of 12 right and 12 down (about 17) counts as a drag.
                dragged |= Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > ViewConfiguration.get(context).getScaledTouchSlop();
                if (dragged) {
                    v.setTranslationX(event.getRawX() - downX);
                    v.setTranslationY(event.getRawY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The translation is reset on every release, and a drop passes the raw screen
                // point to dropVideoWindow.
                v.setTranslationX(0);
                v.setTranslationY(0);
                if (dragged) {
                    seatContainer.dropVideoWindow(this, Math.round(event.getRawX()), Math.round(event.getRawY()));
                } else if (user.getType() == LPConstants.LPUserType.Student || getParentViewGroup() != seatContainer) {
                    // Only a student's window and one in the shared area have rows in their menu.
                    int[] position = getWindowPosition();
                    // The tap's offset inside the window is kept so repositionMenu can follow the
                    // window. For example, a tap at 620 on a window at 500 stores 120.
                    currentX = Math.round(event.getRawX()) - position[0];
                    currentY = Math.round(event.getRawY()) - position[1];
                    setMenuState(true);
                    ((GroupClassActivity) context).videoMenuContainer.addMenu(new VideoMenuControlModel(this, Math.round(event.getRawX()), Math.round(event.getRawY())));
                }
                break;
        }
        // Returning true for every action, press included, keeps the gesture's later events coming
        // to this handler.
        return true;
    }

    public String getUserId() {
        return user.getUserId();
    }

    public IUserModel getUser() {
        return user;
    }

    /** The window's top left on the screen. */
    public int[] getWindowPosition() {
        int[] position = new int[2];
        // getLocationOnScreen fills x first, then y.
        view.getLocationOnScreen(position);
        return position;
    }

    /** The window is marked while its menu is open. */
    public void setMenuState(boolean open) {
        view.setSelected(open);
    }

    public boolean isPPTAuthOn() {
        return pptAuthOn;
    }

    public boolean isDrawAuthOn() {
        return drawAuthOn;
    }

    public boolean isAssistCameraOn() {
        return assistCameraOn;
    }

    public boolean isScreenShareOn() {
        return screenShareOn;
    }

    @Override
    public void onDestroy() {
        // Only a played stream is closed; the local user's preview gets no close call here.
        if (!user.getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
            iRouter.getLiveRoom().getPlayer().playAVClose(user.getUserId());
        }
        super.onDestroy();
    }
}
