/*
 * Runs the classroom screen around one IRouter. onCreate first connects router subjects to toasts,
 * dialogs and windows, then adds the status bar and lets a loading window enter the room.
 * initSuccess builds the teaching area for the room's template (a blackboard container with a left
 * menu, or a SyncContainer with a bottom menu), adds the draggable toolbar and seats, subscribes
 * to the room, announces EnterRoomSuccess and asks for permissions. Each window made is kept in
 * windows so onDestroy can destroy it. UI subscriptions live in disposables for the activity's
 * life, while roomDisposables is renewed for each entered room.
 */
package com.baijiayun.groupclassui.global;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.chat.ChatWindow;
import com.baijiayun.groupclassui.window.coursewaremanage.CourseManageWindow;
import com.baijiayun.groupclassui.chat.preview.IChatMessageCallback;
import com.baijiayun.groupclassui.container.BlackBoardContainer;
import com.baijiayun.groupclassui.container.FullScreenContainer;
import com.baijiayun.groupclassui.container.RoomBackgroundContainer;
import com.baijiayun.groupclassui.container.SeatContainer;
import com.baijiayun.groupclassui.container.SyncContainer;
import com.baijiayun.groupclassui.container.VideoMenuContainer;
import com.baijiayun.groupclassui.dialog.CommonDialog;
import com.baijiayun.groupclassui.dialog.ExitDialog;
import com.baijiayun.groupclassui.dialog.ReLoginDialog;
import com.baijiayun.groupclassui.user.OnlineUserWindow;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.groupclassui.window.bottommenu.BottomMenuWindow;
import com.baijiayun.groupclassui.window.bottommenu.LeftMenuWindow;
import com.baijiayun.groupclassui.window.loading.LoadingWindow;
import com.baijiayun.groupclassui.window.loading.OnLoadingCompleteListener;
import com.baijiayun.groupclassui.window.status.StatusBarWindow;
import com.baijiayun.groupclassui.window.toolbar.ToolbarWindow;
import com.baijiayun.groupclassui.window.toolbox.ToolboxOpener;
import com.baijiayun.groupclassui.widget.DragLinearLayout;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * The group-class classroom. The Intent names the room: a code and a name, or a room id, sign and
 * user. The loading window enters it over the status bar; the teaching area and menu of the
 * room's template follow.
 */
public class GroupClassActivity extends AppCompatActivity implements IChatMessageCallback {
    /**
     * Keys of the Intent extras; the whole extras Bundle is handed to the loading window on first
     * entry and again on every re-entry.
     */
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ROOM_ID = "room_id";
    public static final String EXTRA_SIGN = "sign";
    public static final String EXTRA_USER_NUMBER = "user_number";
    /** An LPConstants.LPUserType name; Student when absent. */
    public static final String EXTRA_USER_TYPE = "user_type";
    public static final String EXTRA_AVATAR = "avatar";
    /**
     * Request code sent with the camera and microphone request in requestPermission.
     */
    private static final int REQUEST_PERMISSION = 1;

    /**
     * Created in onCreate before any subscription, since subscribe reads it; the live room and
     * every subject are reached through it, and onDestroy releases it last.
     */
    IRouter router;
    boolean isEnterExpReport;
    ExitDialog exitDialog;
    ReLoginDialog reLoginDialog;
    SyncContainer syncContainer;
    BlackBoardContainer blackBoardContainer;
    LoadingWindow loadingWindow;
    RoomBackgroundContainer roomBackgroundContainer;
    /**
     * Public so other views can move a window's view here for full screen; SyncContainer casts its
     * Context to this activity to reach it.
     */
    public FullScreenContainer fullContainer;
    public VideoMenuContainer videoMenuContainer;
    SeatContainer seatContainer;
    /**
     * Subscriptions that last as long as the activity; they are disposed only in onDestroy.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Subscriptions to one live room, cleared each time subscribeWithLiveRoom runs so that a
     * re-entered room does not keep the old room's listeners.
     */
    private final CompositeDisposable roomDisposables = new CompositeDisposable();
    ViewGroup clContainer;
    TextView mActivityGroupClassTvLog;
    /**
     * Every window added through addWindow or made in the subscriptions, so onDestroy can destroy
     * each; a window taken away early, like the courseware manager, must also leave this list.
     */
    final List<BaseWindow> windows = new ArrayList<>();
    ChatWindow chatWindow;
    CourseManageWindow courseManageWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_class);
        clContainer = findViewById(R.id.activity_group_class_container);
        mActivityGroupClassTvLog = findViewById(R.id.activity_group_class_tv_log);
        roomBackgroundContainer = findViewById(R.id.activity_group_class_room_background);
        fullContainer = findViewById(R.id.activity_group_class_full_container);
        seatContainer = findViewById(R.id.activity_group_class_seats);
        videoMenuContainer = findViewById(R.id.activity_group_class_video_menu);
        router = new RouterImpl(null);
        subscribe(EventKey.ReminderMessage, String.class, this::showMessage);
        subscribe(EventKey.ReminderErrorMessage, String.class, this::showMessage);
        subscribe(EventKey.ReEnterDialog, LPError.class, error -> {
            // Entering again with the same wrong parameters fails the same way: only back is left.
            reLoginDialog = new ReLoginDialog(this, error.getMessage(),
                    error.getCode() == -6 ? new ReLoginCancelListener(this) : new ReLoginListener(this));
            reLoginDialog.show();
        });
        // The Boolean's value is not read: any value on CloseDialog builds and shows a new
        // ExitDialog.
        subscribe(EventKey.CloseDialog, Boolean.class, close -> {
            exitDialog = new ExitDialog(this, new ExitDialogListener(this));
            exitDialog.show();
        });
        // Seats get the router again after a re-entry; syncContainer is null in the one-on-one
        // template, because initSuccess then builds only the blackboard container.
        subscribe(EventKey.ReEnterRoomSuccess, Boolean.class, entered -> {
            seatContainer.setRouter(router, syncContainer);
            router.getSubjectByKey(EventKey.EnterRoomSuccess).onNext(true);
        });
        // Chat: the bottom menu's chat button opens the chat window at the right of the classroom
        // (made once, so its messages stay); the window's close hides it.
        subscribe(EventKey.OpenChatWindow, Boolean.class, open -> {
            // The first open creates, registers and adds the window; later events only toggle its
            // visibility. A false before the first open does nothing.
            if (chatWindow == null && open) {
                chatWindow = new ChatWindow(this);
                windows.add(chatWindow);
                ((FrameLayout.LayoutParams) chatWindow.getView().getLayoutParams()).gravity = Gravity.END | Gravity.BOTTOM;
                clContainer.addView(chatWindow.getView());
            } else if (chatWindow != null) {
                chatWindow.getView().setVisibility(open ? View.VISIBLE : View.GONE);
            }
        });
        // The users button opens the online-user window over the classroom, once; its close takes it away.
        subscribe(EventKey.DisplayUserList, Boolean.class, display -> {
            // Whether the pager's id is in the view tree decides if the window is already shown;
            // the Boolean's value is not read.
            if (findViewById(R.id.online_user_pager) == null) addWindow(new OnlineUserWindow(this), R.id.activity_group_class_container);
        });
        // Courseware manager: CoursewareManageEnable opens it over the classroom, false closes it;
        // OpenSystemFile lets the user pick a file whose path goes out to be uploaded.
        subscribe(EventKey.CoursewareManageEnable, Boolean.class, open -> {
            // At most one manager exists. Closing removes it from windows, destroys it and clears
            // the field so the next open makes a new one; opening an open manager or closing a
            // closed one is ignored.
            if (open && courseManageWindow == null) {
                courseManageWindow = new CourseManageWindow(this);
                windows.add(courseManageWindow);
                clContainer.addView(courseManageWindow.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            } else if (!open && courseManageWindow != null) {
                windows.remove(courseManageWindow);
                courseManageWindow.onDestroy();
                courseManageWindow = null;
            }
        });
        // The Integer goes to SystemFilePicker as the kind of file to pick.
        subscribe(EventKey.OpenSystemFile, Integer.class, type -> SystemFilePicker.pick(this, type));
        // Teaching aids: the toolbox popup, the browser, the small blackboard and the evaluation.
        disposables.add(ToolboxOpener.open(this));
        addWindow(new StatusBarWindow(this), R.id.activity_group_class_status_bar);
        // First entry passes false, so the loading steps are not also sent as reminder messages;
        // the status bar is added before this so it is present while entering.
        showLoadingWindow(new GroupClassLoadingListener(this, false));
    }

    /**
     * Each subscription made here runs its action on the main thread and is kept in disposables;
     * ofType drops values of any other class, so a payload of the wrong type is ignored without
     * error.
     */
    private <T> void subscribe(EventKey key, Class<T> type, Consumer<T> action) {
        disposables.add(router.getSubjectByKey(key).ofType(type).observeOn(AndroidSchedulers.mainThread()).subscribe(action));
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the window for onDestroy and appends its view to the parent found by id, with no
     * explicit layout params.
     */
    private void addWindow(BaseWindow window, int parentId) {
        windows.add(window);
        ((ViewGroup) findViewById(parentId)).addView(window.getView());
    }

    /**
     * The loading view goes on the decor view, above the whole content layout and filling it; each
     * call makes a new LoadingWindow and the field keeps only the latest.
     */
    private void showLoadingWindow(OnLoadingCompleteListener listener) {
        loadingWindow = new LoadingWindow(this);
        ((ViewGroup) getWindow().getDecorView().getRootView()).addView(loadingWindow.getView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingWindow.enterRoom(getIntent().getExtras(), listener);
    }

    public IRouter getRouter() {
        return router;
    }

    public SeatContainer getSeatContainer() {
        return seatContainer;
    }

    /** Builds the teaching area and menu of the room's template, then follows the room. */
    void initSuccess() {
        LiveRoom liveRoom = router.getLiveRoom();
        ViewGroup teachingArea = findViewById(R.id.activity_group_class_teaching_area);
        // The one-on-one template leaves syncContainer null; every other template leaves
        // blackBoardContainer null. reEnterRoom checks both to tell whether the classroom is
        // built.
        if (liveRoom.getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            blackBoardContainer = new BlackBoardContainer(this);
            teachingArea.addView(blackBoardContainer);
            addWindow(new LeftMenuWindow(this), R.id.activity_group_class_left_menu);
        } else {
            syncContainer = new SyncContainer(this);
            teachingArea.addView(syncContainer);
            addWindow(new BottomMenuWindow(this), R.id.activity_group_class_bottom_menu);
        }
        // Drawing toolbar: over the teaching area at its right edge, for everyone (a student's shows
        // while allowed to draw); a press on it, the start of a drag, closes its open popups.
        ToolbarWindow toolbarWindow = new ToolbarWindow(this);
        // measure(0, 0) is an unspecified measure that gives the toolbar's natural width before
        // layout. With an area 1200 wide and a toolbar 80 wide the left margin is 1120; Math.max
        // keeps it at 0 when the area is narrower than the toolbar or not yet laid out.
        toolbarWindow.getView().measure(0, 0);
        FrameLayout.LayoutParams toolbarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.leftMargin = Math.max(0, teachingArea.getWidth() - toolbarWindow.getView().getMeasuredWidth());
        ((DragLinearLayout) toolbarWindow.getView()).setOnUpdateLayoutParamsListener(new ToolbarDragListener(this));
        windows.add(toolbarWindow);
        teachingArea.addView(toolbarWindow.getView(), toolbarParams);
        liveRoom.getRecorder().setCaptureVideoDefinition(InteractiveClassUI.defaultResolution);
        videoMenuContainer.init();
        // Seats and room listeners are ready before EnterRoomSuccess is published, and permissions
        // are asked last.
        seatContainer.setRouter(router, syncContainer);
        subscribeWithLiveRoom(liveRoom);
        router.getSubjectByKey(EventKey.EnterRoomSuccess).onNext(true);
        requestPermission();
    }

    /** Follows this room: a lost connection enters again, and the class's end is told. */
    void subscribeWithLiveRoom(LiveRoom liveRoom) {
        // clear, unlike dispose, leaves the composite usable for the new subscriptions; without it
        // a re-entry would keep the old room's class-end subscription too.
        roomDisposables.clear();
        // Both actions are posted with runOnUiThread, so they run on the main thread whatever
        // thread reports the error; error -34 quits the current room and enters again without
        // reminder messages.
        liveRoom.setOnLiveRoomListener(error -> {
            runOnUiThread(new UpdateLogTextRunnable(this, error.getMessage()));
            if (error.getCode() == -34) {
                runOnUiThread(() -> reEnterRoom(true, false));
            }
        });
        roomDisposables.add(liveRoom.getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread()).subscribe(end -> {
            // No dialog once the activity is finishing; an iconRes of -1 means no icon.
            if (!isFinishing()) {
                new CommonDialog(this, getString(R.string.class_end), -1, new DismissDialogListener(this)).show();
            }
        }));
    }

    /**
     * Enters the room again, the current one quit first if quitRoom. While the classroom is not
     * built the loading window enters, with isResetMessage its steps and success also going to
     * ReminderMessage; after, RoomLaunchListener reports.
     */
    void reEnterRoom(boolean quitRoom, boolean isResetMessage) {
        // The quit is skipped when no live room exists yet.
        if (quitRoom && router.getLiveRoom() != null) {
            router.getLiveRoom().quitRoom();
        }
        // With neither container built, initSuccess has not run, so the whole loading window runs
        // again; otherwise the static LoadingWindow.enterRoom enters behind the classroom already
        // shown.
        if (syncContainer == null && blackBoardContainer == null) {
            showLoadingWindow(new GroupClassLoadingListener(this, isResetMessage));
        } else {
            LoadingWindow.enterRoom(this, getIntent().getExtras(), new RoomLaunchListener(this));
        }
    }

    /** The teacher and assistant may start and end the class. */
    boolean enableClassStart() {
        // Reads the live room, so this only works after entry.
        return router.getLiveRoom().isTeacherOrAssistant();
    }

    void requestPermission() {
        // Camera and microphone are asked for together; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied permission is enough: a single dialog shows and the loop stops. An empty
        // result array shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new CommonDialog(this, getString(R.string.permission_denied), -1, new GroupClassConfirmDialogListener(this)).show();
                return;
            }
        }
    }

    /** Runs the user's name once across the classroom, at a random height. */
    void startMarqueeTape() {
        TextView tape = new TextView(this);
        tape.setText(router.getLiveRoom().getCurrentUser().getName());
        tape.setTextColor(ContextCompat.getColor(this, R.color.interactive_class_marquee));
        clContainer.addView(tape, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a height of 800, nextInt(400) gives 0 to 399, plus 200, so the tape sits between
        // 200 and 599, the middle half. Math.max keeps nextInt's bound positive when the container
        // has no height yet.
        tape.setY(new Random().nextInt(Math.max(1, clContainer.getHeight() / 2)) + clContainer.getHeight() / 4f);
        // translationX runs from the container's width to minus half of it, so with a width of
        // 1000 the tape moves from 1000 to -500 over 15 seconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tape, "translationX", clContainer.getWidth(), -clContainer.getWidth() / 2f);
        animator.setDuration(15000);
        animator.addListener(new RemoveViewOnAnimationEndListener(this, tape));
        animator.start();
    }

    void removeAllFunctionToolbarWindow() {
        // Publishes true on ClearToolbarWindow for whichever windows listen to it.
        router.getSubjectByKey(EventKey.ClearToolbarWindow).onNext(true);
    }

    /** Puts every video window of the teaching area back on its seat, on every client. */
    void clearAllVideoWindow(String id, String mediaId) {
        // The REMOVE action carries the given id and mediaId with an empty all list, and goes to
        // the room through requestPlayerViewUpdate.
        LPPlayerViewUpdateModel update = new LPPlayerViewUpdateModel();
        update.action = LPConstants.LPPlayerAction.REMOVE;
        update.id = id;
        update.mediaId = mediaId;
        update.all = new ArrayList<>();
        router.getLiveRoom().requestPlayerViewUpdate(update);
    }

    /** Shows the picture full screen; a tap closes it. */
    @Override
    public void displayImage(List<String> urls, int index) {
        // Only the URL at index is loaded. The black ImageView covers clContainer, and clicking it
        // removes that same view from clContainer.
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setOnClickListener(clContainer::removeView);
        Glide.with(this).load(urls.get(index)).into(image);
        clContainer.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        // Both subscription groups are disposed before windows, seats and the router are
        // destroyed, so no later event reaches a destroyed window; the router is cast back to the
        // RouterImpl made in onCreate.
        super.onDestroy();
        disposables.dispose();
        roomDisposables.dispose();
        for (BaseWindow window : windows) {
            window.onDestroy();
        }
        seatContainer.onDestroy();
        ((RouterImpl) router).release();
    }
}
