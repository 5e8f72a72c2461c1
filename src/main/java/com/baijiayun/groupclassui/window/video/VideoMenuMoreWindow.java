/*
 * Builds the whole menu once, at construction, from the VideoWindow in the model. A student's
 * window gets toggle rows whose labels name the action opposite to the current flag. A window
 * outside its seat container gets rows to maximise, go full screen or return to its seat. Each row
 * runs its action, clears the window's mark and removes the menu through the VideoMenuContainer
 * that holds it. The menu is placed by its left margin so its right edge meets the tap, and
 * repositionMenu places it again from the window's screen position.
 */
package com.baijiayun.groupclassui.window.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.VideoMenuContainer;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;

/**
 * A video window's menu, its right edge at the point tapped: a student's PPT auth, drawing auth,
 * assistant camera, screen share and seat; the window's place in the shared area.
 */
public class VideoMenuMoreWindow {
    private final Context context;
    private final int width;
    private final VideoMenuControlModel model;
    private final LinearLayout view;

    public VideoMenuMoreWindow(Context context, int width, VideoMenuControlModel model) {
        this.context = context;
        this.width = width;
        this.model = model;
        VideoWindow window = model.getVideoWindow();
        LiveRoom liveRoom = window.iRouter.getLiveRoom();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundResource(R.color.interactive_class_bar);
        if (window.user.getType() == LPConstants.LPUserType.Student) {
            // Each toggle first flips the flag on the window, then sends the new value. The label
            // built the next time the menu opens therefore names the opposite action.
            row(window.pptAuthOn ? R.string.video_menu_ppt_auth_off : R.string.video_menu_ppt_auth_on, () -> {
                window.pptAuthOn = !window.pptAuthOn;
                liveRoom.getDocListVM().requestStudentPPTAuth(window.user.getNumber(), window.pptAuthOn);
            });
            row(window.drawAuthOn ? R.string.video_menu_draw_auth_off : R.string.video_menu_draw_auth_on, () -> {
                window.drawAuthOn = !window.drawAuthOn;
                liveRoom.getSpeakQueueVM().requestStudentDrawingAuth(window.user.getNumber(), window.drawAuthOn);
            });
            row(window.assistCameraOn ? R.string.video_menu_assist_camera_off : R.string.video_menu_assist_camera_on, () -> {
                window.assistCameraOn = !window.assistCameraOn;
                // Both media rows send the window's user with the source type and the new flag.
                liveRoom.getSpeakQueueVM().requestMediaControl(window.user, LPConstants.MediaSourceType.ExtCamera, false, window.assistCameraOn);
            });
            row(window.screenShareOn ? R.string.video_menu_screen_share_off : R.string.video_menu_screen_share_on, () -> {
                window.screenShareOn = !window.screenShareOn;
                liveRoom.getSpeakQueueVM().requestMediaControl(window.user, LPConstants.MediaSourceType.ExtScreenShare, false, window.screenShareOn);
            });
            row(R.string.video_menu_off_seat, () -> window.seatContainer.upOrDownFromSeat(window.user, false));
        }
        // These rows are added only when the window's parent is not the seat container.
        if (window.getParentViewGroup() != window.seatContainer) {
            // max and full are read once, when the menu is built. A row asks for NORMAL when the
            // window is already in that state.
            boolean max = window.seatContainer.isPlayerView(window, LPConstants.LPPlayerAction.MAX);
            boolean full = window.seatContainer.isPlayerView(window, LPConstants.LPPlayerAction.FULL);
            row(max ? R.string.video_menu_restore : R.string.video_menu_max, () ->
                    window.seatContainer.requestPlayerView(window, max ? LPConstants.LPPlayerAction.NORMAL : LPConstants.LPPlayerAction.MAX));
            row(full ? R.string.video_menu_exit_full : R.string.video_menu_full, () ->
                    window.seatContainer.requestPlayerView(window, full ? LPConstants.LPPlayerAction.NORMAL : LPConstants.LPPlayerAction.FULL));
            row(R.string.video_menu_back_to_seat, () -> window.seatContainer.requestPlayerView(window, LPConstants.LPPlayerAction.REMOVE));
        }
        // width is treated as dp and converted by DisplayUtils. The left margin is the tap's x
        // minus that width: 240 px at x 1000 gives 760.
        int widthPx = DisplayUtils.dip2px(context, width);
        view.setMinimumWidth(widthPx);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = model.getCurrX() - widthPx;
        params.topMargin = model.getCurrY();
        view.setLayoutParams(params);
    }

    /** A row that does the action, then closes the menu. */
    private void row(int label, Runnable action) {
        TextView row = new TextView(context, null, 0, R.style.GroupClassBarText);
        row.setText(label);
        row.setOnClickListener(v -> {
            // Order of steps: the action runs, then the window is unmarked, then the menu leaves
            // its parent, which must be a VideoMenuContainer.
            action.run();
            model.getVideoWindow().setMenuState(false);
            ((VideoMenuContainer) view.getParent()).removeMenu();
        });
        view.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }

    /** Follows the window: the menu keeps its place on the window. */
    public void repositionMenu() {
        // Uses the same rule as the constructor, but from the window's current screen position
        // plus the tap offset kept in currentX and currentY. For example, a window at x 500 with
        // offset 80 and a width of 240 px gives a left margin of 340. The existing layout params
        // are changed in place.
        VideoWindow window = model.getVideoWindow();
        int[] position = window.getWindowPosition();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = position[0] + window.currentX - DisplayUtils.dip2px(context, width);
        params.topMargin = position[1] + window.currentY;
        view.setLayoutParams(params);
    }
}
