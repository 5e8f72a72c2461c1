/*
 * Starts the classroom activity under Robolectric the way a host app would, with intent extras for
 * room, user number, name, type and sign, and checks its launch, launch-error, reconnect, exit,
 * cloud-record, network-quality and permission flows against the fixture's room server.
 * enterClassroom and text are public statics that ChatWindowTest also uses to enter rooms and read
 * labels. collect subscribes a list to one of the router's event subjects so a test can check the
 * reminders shown while it runs. The network-quality test also opens its own SignalServer and
 * RtcClient, which the @After method closes along with resetting the shared loss setting.
 */
package com.baijiayun.groupclassui.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcsdk.RtcClient;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.BlackBoardContainer;
import com.baijiayun.groupclassui.dialog.CloudRecordRestartDialog;
import com.baijiayun.groupclassui.dialog.CommonDialog;
import com.baijiayun.groupclassui.dialog.ExitDialog;
import com.baijiayun.groupclassui.dialog.ReLoginDialog;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.rtcserver.SignalServer;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.PeerConnection;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GroupClassActivity started as the README starts it, on the room server stand-in's room 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupClassActivityTest extends LiveRoomFixture {
    private SignalServer signals;
    private RtcClient rtcTeacher;

    @After
    public void stopRtc() throws Exception {
        // lossPercent is static, so it is reset after each test to keep the loss from carrying
        // into later tests.
        PeerConnection.lossPercent = 0;
        if (rtcTeacher != null) rtcTeacher.close();
        if (signals != null) signals.stop(1000);
    }

    /**
     * The display name is "User " plus the number, the form the chat rows and the name tape are
     * checked against.
     */
    public static Intent intent(long roomId, String number, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), GroupClassActivity.class)
                .putExtra(GroupClassActivity.EXTRA_ROOM_ID, roomId)
                .putExtra(GroupClassActivity.EXTRA_USER_NUMBER, number)
                .putExtra(GroupClassActivity.EXTRA_NAME, "User " + number)
                .putExtra(GroupClassActivity.EXTRA_USER_TYPE, type)
                .putExtra(GroupClassActivity.EXTRA_SIGN, "sign");
    }

    public static GroupClassActivity start(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // returning it.
        return build(GroupClassActivity.class, intent).setup().get();
    }

    /** Starts the classroom and lets its launch finish, the loading window gone. */
    public static GroupClassActivity enterClassroom(long roomId, String number, String type) {
        GroupClassActivity activity = start(intent(roomId, number, type));
        // Entering is done when the loading window is detached and either container exists; the
        // one-on-one room builds a blackBoardContainer rather than a syncContainer.
        waitFor(() -> activity.loadingWindow.getParentViewGroup() == null && (activity.syncContainer != null || activity.blackBoardContainer != null));
        return activity;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog click(int id) {
        // The latest dialog is global, so it may belong to another activity started in the same
        // test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    private static List<Object> collect(GroupClassActivity activity, EventKey key) {
        // A copy-on-write list lets the test read the values while the subscriber may still be
        // adding to them.
        List<Object> values = new CopyOnWriteArrayList<>();
        activity.router.getSubjectByKey(key).subscribe(values::add);
        return values;
    }

    @Test
    public void startShowsTheLaunchStepsThenTheClassroom() {
        GroupClassActivity activity = start(intent(1001, "t1", "Teacher"));
        View loading = activity.loadingWindow.getView();
        // The loading window sits directly on the decor view while the launch runs.
        assertSame(activity.getWindow().getDecorView(), loading.getParent());
        waitFor(() -> activity.syncContainer != null);
        // The step text ends in a single-digit step count over a single-digit total.
        assertTrue(text(loading, R.id.loading_text).matches("正在进入教室 \\d/\\d"));
        waitFor(() -> loading.getParent() == null);

        // "Math" is room 1001's title on the server.
        assertEquals("Math", text(activity.findViewById(R.id.activity_group_class_status_bar), R.id.status_bar_title));
        assertSame(activity.syncContainer.getParent(), activity.findViewById(R.id.activity_group_class_teaching_area));
        View menu = activity.findViewById(R.id.activity_group_class_bottom_menu);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_cloud_record).getVisibility());
        waitFor(() -> activity.roomBackgroundContainer.getDrawable() != null);
        assertTrue(server.imageRequests.stream().anyMatch(request -> request.endsWith("/background")));
        // A student's menu has no teacher's buttons, and the student's name runs across the screen.
        // The student's launch, and the tape's run with it, may end while start sets the activity up:
        // the tape is watched from the activity's creation on.
        List<String> tapes = new CopyOnWriteArrayList<>();
        // The listener is attached at post-create because the tape can be added and removed before
        // start returns.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPostCreated(Activity created, Bundle state) {
                ((GroupClassActivity) created).clContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        // Each add and each removal records the tape's text and its translationX
                        // at that moment.
                        tapes.add(((TextView) child).getText() + " " + child.getTranslationX());
                    }

                    public void onChildViewRemoved(View parent, View child) {
                        tapes.add(((TextView) child).getText() + " " + child.getTranslationX());
                    }
                });
            }

            public void onActivityCreated(Activity created, Bundle state) {}
            public void onActivityStarted(Activity started) {}
            public void onActivityResumed(Activity resumed) {}
            public void onActivityPaused(Activity paused) {}
            public void onActivityStopped(Activity stopped) {}
            public void onActivitySaveInstanceState(Activity saved, Bundle state) {}
            public void onActivityDestroyed(Activity destroyed) {}
        });
        GroupClassActivity student = start(intent(1001, "s1", "Student"));
        waitFor(() -> !tapes.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Added at 0 and removed at minus half the container's width: for a width of 1000 the
        // second entry is "User s1 -500.0".
        assertEquals(List.of("User s1 0.0", "User s1 " + (-student.clContainer.getWidth() / 2f)), tapes);
        assertEquals(View.GONE, student.findViewById(R.id.menu_cloud_record).getVisibility());
        assertEquals(View.VISIBLE, student.findViewById(R.id.menu_chat).getVisibility());
    }

    @Test
    public void launchErrorOffersToEnterAgainOrGoBack() {
        // Room 1002 is not on the server yet: the launch fails at once.
        GroupClassActivity activity = start(intent(1002, "t2", "Teacher"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReLoginDialog);
        // The loading window is already detached when the error dialog shows.
        assertNull(activity.loadingWindow.getParentViewGroup());
        // Subscribed before the retry so the retry's reminders are caught.
        List<Object> reminders = collect(activity, EventKey.ReminderMessage);
        // The room is added before confirming, so entering again succeeds.
        server.addRoom(1002, "Art", "t2", "Teacher Wu");
        Dialog dialog = click(R.id.dialog_confirm);
        assertFalse(dialog.isShowing());
        waitFor(() -> activity.syncContainer != null);
        assertEquals("Art", text(activity.getWindow().getDecorView(), R.id.status_bar_title));
        assertTrue(reminders.contains("连接成功！"));
        assertTrue(reminders.stream().anyMatch(text -> ((String) text).startsWith("正在尝试重新连接...")));

        // Room 1003 is never added, so this launch fails as well.
        GroupClassActivity other = start(intent(1003, "t3", "Teacher"));
        // A dialog made with new has no owner activity: the latest one may still be the first's.
        waitFor(() -> other.reLoginDialog != null && other.reLoginDialog.isShowing());
        click(R.id.dialog_cancel);
        // The cancel button finishes the activity.
        assertTrue(other.isFinishing());
    }

    @Test
    public void harmlessMistakeAnEmptyNameShowsErrorSix() {
        // A code-based entry with an empty name, with no room or user number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupClassActivity.class)
                .putExtra(GroupClassActivity.EXTRA_CODE, "abc").putExtra(GroupClassActivity.EXTRA_NAME, "");
        GroupClassActivity activity = start(intent);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReLoginDialog);
        assertEquals("userName == null", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        // Entering again with the same empty name would fail again: that button does nothing.
        click(R.id.dialog_confirm);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.dialog_cancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDroppedConnectionEntersTheRoomAgain() {
        GroupClassActivity activity = enterClassroom(1001, "s1", "Student");
        LiveRoom before = activity.router.getLiveRoom();
        List<Object> reminders = collect(activity, EventKey.ReminderMessage);
        // Closing every server-side socket drops the client's connection.
        for (WebSocket connection : server.getConnections()) connection.close();
        waitFor(() -> reminders.contains("连接成功！"));
        // The retry reminder carries a single-digit attempt count over a single-digit total.
        assertTrue(reminders.stream().anyMatch(text -> ((String) text).matches("正在尝试重新连接...\\d/\\d")));
        // Reconnecting builds a new LiveRoom in place of the old one.
        assertNotSame(before, activity.router.getLiveRoom());

        // The classroom follows the new room: the class's end is told, and the notice only closes.
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        teacher.requestClassStart();
        waitFor(() -> activity.router.getLiveRoom().isClassStarted());
        teacher.requestClassEnd();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertEquals("老师已下课", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        // Confirming only closes the notice; the activity stays open.
        assertFalse(click(R.id.dialog_confirm).isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitLeavesAndTheTeacherEndsTheClass() {
        // Entered first as a bare client, so the class state can be watched apart from both
        // activities.
        LiveRoom watcher = enter("s2", LPConstants.LPUserType.Student);
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        teacher.router.getLiveRoom().requestClassStart();
        // Each client, the teacher's too, knows the class started when the server tells it.
        waitFor(() -> watcher.isClassStarted() && student.router.getLiveRoom().isClassStarted() && teacher.router.getLiveRoom().isClassStarted());

        student.findViewById(R.id.status_bar_exit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        click(R.id.dialog_confirm);
        assertTrue(student.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The student's exit leaves the class started.
        assertTrue(watcher.isClassStarted());

        teacher.findViewById(R.id.status_bar_exit).performClick();
        // The student's dismissed ExitDialog can still be the latest, so isShowing tells the
        // teacher's own dialog apart.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog && ShadowDialog.getLatestDialog().isShowing());
        click(R.id.dialog_confirm);
        assertTrue(teacher.isFinishing());
        // The teacher's confirmed exit ends the class, as the watcher sees.
        waitFor(() -> !watcher.isClassStarted());
    }

    @Test
    public void exitToTheExperienceReportEndsTheClassAndStays() {
        LiveRoom watcher = enter("s2", LPConstants.LPUserType.Student);
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        teacher.router.getLiveRoom().requestClassStart();
        waitFor(() -> watcher.isClassStarted() && teacher.router.getLiveRoom().isClassStarted());
        teacher.findViewById(R.id.status_bar_exit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        // The dialog's third button leads to the experience report.
        Dialog dialog = click(R.id.dialog_other);
        assertFalse(dialog.isShowing());
        assertTrue(teacher.isEnterExpReport);
        assertFalse(teacher.isFinishing());
        waitFor(() -> !watcher.isClassStarted());
    }

    @Test
    public void cloudRecordFromTheMenuAndTheRestartChoices() {
        GroupClassActivity activity = enterClassroom(1001, "t1", "Teacher");
        TextView record = activity.findViewById(R.id.menu_cloud_record);
        // The first click starts recording and the second stops it; the button's label follows
        // each state.
        record.performClick();
        waitFor(() -> record.getText().toString().equals("停止录制"));
        record.performClick();
        waitFor(() -> record.getText().toString().equals("云录制") && !activity.router.getLiveRoom().getCloudRecordStatus());
        // Recorded before: starting again asks; continuing starts the same recording again.
        record.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CloudRecordRestartDialog);
        assertFalse(click(R.id.dialog_confirm).isShowing());
        waitFor(() -> activity.router.getLiveRoom().getCloudRecordStatus());
        assertFalse(server.signals.contains("cloud_record_processing"));

        // The one-on-one classroom has the menu at its left; a new recording closes the last first.
        server.addRoom(1002, "Violin", "t2", "Teacher Wu").template = "ONEONONE";
        GroupClassActivity oneOnOne = enterClassroom(1002, "t2", "Teacher");
        assertTrue(oneOnOne.blackBoardContainer instanceof BlackBoardContainer);
        TextView leftRecord = oneOnOne.findViewById(R.id.activity_group_class_left_menu).findViewById(R.id.menu_cloud_record);
        leftRecord.performClick();
        waitFor(() -> oneOnOne.router.getLiveRoom().getCloudRecordStatus());
        leftRecord.performClick();
        waitFor(() -> !oneOnOne.router.getLiveRoom().getCloudRecordStatus());
        leftRecord.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CloudRecordRestartDialog && ShadowDialog.getLatestDialog().isShowing());
        // The other button starts a new recording: a processing signal is sent first and a change
        // signal after it.
        click(R.id.dialog_other);
        waitFor(() -> oneOnOne.router.getLiveRoom().getCloudRecordStatus());
        int processing = server.signals.indexOf("cloud_record_processing");
        assertTrue(processing >= 0 && server.signals.lastIndexOf("cloud_record_change") > processing);
    }

    @Test
    public void anAssistantEnteringARecordedClassSeesTheStopState() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        // The recording is started by a bare teacher client before the assistant enters.
        teacher.requestCloudRecord(true);
        waitFor(teacher::getCloudRecordStatus);
        GroupClassActivity assistant = enterClassroom(1001, "a1", "Assistant");
        assertEquals("停止录制", text(assistant.findViewById(R.id.activity_group_class_bottom_menu), R.id.menu_cloud_record));
        // The assistant's entry leaves the recording running.
        assertTrue(teacher.getCloudRecordStatus());
    }

    @Test
    public void statusBarShowsTheEngineLossAndQuality() throws Exception {
        // Clears the engine's static instance so the activity builds a new engine instead of
        // reusing one from an earlier test.
        Field instance = BJYRtcEngine.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        signals = new SignalServer(4, "sfu-a");
        // Room 1002 carries the webrtcUrl of the SignalServer just opened.
        server.addRoom(1002, "Math", "t1", "Teacher Li").webrtcUrl = signals.open();
        PeerConnection.lossPercent = 4;
        GroupClassActivity activity = enterClassroom(1002, "s1", "Student");
        // A teacher RTC client with user 102 authenticates and publishes audio and video.
        rtcTeacher = new RtcClient("ws://127.0.0.1:" + signals.getPort(), "1002", "102", new String[]{"token"});
        rtcTeacher.next("token", "authenticated");
        rtcTeacher.session("token").publish(true, true, rtcTeacher.task("publish"));
        rtcTeacher.next("publish", "onFinished");
        // Registers a camera so that attachAVideo has one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        LPRecorder recorder = activity.router.getLiveRoom().getRecorder();
        recorder.attachAVideo();
        recorder.publish();
        // Plays user 102's stream, so there is download traffic to measure.
        activity.router.getLiveRoom().getPlayer().playVideo("102", new LPVideoView(activity));

        View bar = activity.findViewById(R.id.activity_group_class_status_bar);
        // 1 of each 30 video frames is lost: 3.3%, between the room's levels 2 and 5, is good.
        waitFor(() -> text(bar, R.id.status_bar_up_loss).equals("上行丢包 3.3% 良")
                && text(bar, R.id.status_bar_down_loss).equals("下行丢包 3.3% 良"));
    }

    @Test
    public void permissionsAreAskedAgainFromTheConfirmDialog() {
        GroupClassActivity activity = enterClassroom(1001, "t1", "Teacher");
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Camera and microphone are asked for together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // Denying the camera shows a CommonDialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        click(R.id.dialog_confirm);
        // The dialog's confirm button makes a new permission request.
        assertNotSame(asked, shadow.getLastRequestedPermission());
    }
}
