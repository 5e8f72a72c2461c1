/*
 * Overlay layout that hosts the popup menu of a video window. addMenu builds a
 * VideoMenuMoreWindow, moves it back on screen if it would overflow, and adds its view. A touch on
 * the overlay, or a HideVideoMenu event for the same user, removes the menu. init subscribes to
 * the router events, and onDetachedFromWindow disposes those subscriptions. A child count above
 * zero is the sign that a menu is open.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.RxUtil;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.window.video.VideoMenuMoreWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VideoMenuContainer extends FrameLayout {
    private VideoMenuControlModel videoMenuControlModel;
    private VideoMenuMoreWindow menuMoreWindow;
    private IRouter iRouter;
    /**
     * Subscriptions made in init are kept here so that onDetachedFromWindow can dispose all of
     * them.
     */
    private List<Disposable> disposables = new ArrayList<>();

    public VideoMenuContainer(@NonNull Context context) {
        this(context, null);
    }

    public VideoMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stores the model and the menu window that the event handlers and onTouchEvent use later,
     * then adds the popup view as a child.
     */
    public void addMenu(VideoMenuControlModel videoMenuControlModel) {
        this.videoMenuControlModel = videoMenuControlModel;
        VideoWindow videoWindow = videoMenuControlModel.getVideoWindow();
        // The width is in dp: 80 by default, and 105 when any of the four PPT, assist-camera,
        // screen-share or drawing features is on.
        int width = 80;
        if (videoWindow.isPPTAuthOn() || videoWindow.isAssistCameraOn() || videoWindow.isScreenShareOn() || videoWindow.isDrawAuthOn()) {
            width = 105;
        }
        menuMoreWindow = new VideoMenuMoreWindow(getContext(), width, videoMenuControlModel);
        View popupView = menuMoreWindow.getView();
        // 处理一下 弹窗越界
        boolean reset = adjustWindow(this.videoMenuControlModel, popupView, width);
        // When adjustWindow has moved the point, the popup gets explicit params so that its right
        // edge sits at currX; with a 160 px width and currX 964, leftMargin is 804.
        if (reset) {
            FrameLayout.LayoutParams layoutParams = new LayoutParams(DisplayUtils.dip2px(popupView.getContext(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = this.videoMenuControlModel.getCurrX() - DisplayUtils.dip2px(popupView.getContext(), width);
            layoutParams.topMargin = this.videoMenuControlModel.getCurrY();
            popupView.setLayoutParams(layoutParams);
            // Records the corrected point in the video window's coordinates, as the offset from
            // the window's on-screen position.
            videoWindow.currentX = this.videoMenuControlModel.getCurrX() - videoWindow.getWindowPosition()[0];
            videoWindow.currentY = this.videoMenuControlModel.getCurrY() - videoWindow.getWindowPosition()[1];
        }
        addView(popupView);
    }

    /**
     * Measures the popup before layout and shifts the model's currX and currY so the popup stays
     * edgeGap inside the screen. It returns true if either value changed. For example, with a 200
     * px popup, an 80 px half menu width, currX 1000, a screen width of 1000 and edgeGap 16, right
     * is 1000 + 100 - 80 = 1020 and horizontalDiff is 20, so currX becomes 964.
     */
    private boolean adjustWindow(VideoMenuControlModel model, View view, int width) {
        int[] size = Utils.unDisplayViewSize(view);
        boolean needReset = false;
        int currY = model.getCurrY();
        int bottom = currY + size[1];
        int left = model.getCurrX() - size[0] / 2 -
                DisplayUtils.dip2px(view.getContext(), width * .5f);
        int right = model.getCurrX() + size[0] / 2 -
                DisplayUtils.dip2px(view.getContext(), width * .5f);
        int verticalDiff = bottom - Utils.getScreenHeight(view.getContext());
        int horizontalDiff = right - Utils.getScreenWidth(view.getContext());
        int edgeGap = DisplayUtils.dip2px(view.getContext(), 8);

        // A difference of exactly 0, where the popup touches the edge, still counts as overflow.
        if (verticalDiff >= 0) {
            model.currY -= verticalDiff + edgeGap;
            needReset = true;
        }
        if (horizontalDiff >= 0) {
            model.currX -= horizontalDiff + edgeGap;
            needReset = true;
        }
        // The top and left checks use the bounds computed before the moves above, so opposite
        // shifts can both apply on the same axis.
        if (currY <= 0) {
            model.currY += -currY + edgeGap;
            needReset = true;
        }
        if (left <= 0) {
            model.currX += -left + edgeGap;
            needReset = true;
        }
        return needReset;
    }

    /**
     * Must run before any menu event arrives. It needs the context to be a GroupClassActivity,
     * because the router is read from it and used on the next line.
     */
    public void init() {
        if (getContext() instanceof GroupClassActivity) {
            iRouter = ((GroupClassActivity) getContext()).getRouter();
        }
        Disposable disposable = iRouter.getSubjectByKey(EventKey.HideVideoMenu).ofType(IUserModel.class)
                .subscribe(userModel -> {
                    // The menu closes when the hidden user owns this menu's video window;
                    // otherwise it is only repositioned.
                    if (getChildCount() > 0) {
                        if (userModel.getUserId().equals(videoMenuControlModel.getVideoWindow().getUserId())) {
                            removeMenu();
                        } else {
                            menuMoreWindow.repositionMenu();
                        }
                    }
                });
        Disposable repositionDisposable = iRouter.getSubjectByKey(EventKey.RepositionVideoMenu)
                .subscribe(reposition -> {
                    if (getChildCount() == 0) return;
                    menuMoreWindow.repositionMenu();
                });
        disposables.add(disposable);
        disposables.add(repositionDisposable);
    }

    /**
     * Drops the router and disposes every subscription; clearing the list lets a later init start
     * from an empty set.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        iRouter = null;
        for (Disposable disposable : disposables) {
            RxUtil.dispose(disposable);
        }
        disposables.clear();
    }

    /**
     * Any touch that reaches the overlay while a menu is open closes the menu, clears the window's
     * menu flag and is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        if (getChildCount() > 0) {
            videoMenuControlModel.getVideoWindow().setMenuState(false);
            removeAllViews();
            videoMenuControlModel = null;
            menuMoreWindow = null;
            consume = true;
        }

        return super.onTouchEvent(event) || consume;
    }

    /**
     * Unlike onTouchEvent, this leaves the video window's menu state unchanged.
     */
    public void removeMenu() {
        if (getChildCount() > 0) {
            removeAllViews();
            videoMenuControlModel = null;
            menuMoreWindow = null;
        }
    }
}
