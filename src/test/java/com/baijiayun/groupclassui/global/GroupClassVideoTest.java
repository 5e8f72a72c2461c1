/*
 * Drives two or three GroupClassActivity instances in one Robolectric process against the room
 * fixture, so that an action on the teacher's screen can be checked on the student's.
 * studentOnSeat and dragIntoSharedArea bring the shared fields to a known point before a test goes
 * on. windowOf finds a video window by its name label in the seat, shared and full-screen areas.
 * touch and menu build the taps that open a window's menu. Each step ends in waitFor on a
 * condition read from the screens involved, because a change reaches the other screen only later.
 */
package com.baijiayun.groupclassui.global;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.click;
import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.ExitDialog;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video windows of a teacher (t1) and a student (s1) in GroupClassActivity on room 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupClassVideoTest extends LiveRoomFixture {
    private GroupClassActivity teacher;
    private GroupClassActivity student;
    /**
     * Kept so the student's activity can later be paused, stopped and destroyed, which makes the
     * student leave the room.
     */
    private ActivityController<GroupClassActivity> studentController;

    /** The teacher and the student enter, and the teacher puts the student on a seat. */
    private void studentOnSeat() {
        teacher = enterClassroom(1001, "t1", "Teacher");
        // The student is built through a controller rather than enterClassroom so the test keeps
        // the controller; the next line then waits until the student's shared area exists.
        studentController = build(GroupClassActivity.class, GroupClassActivityTest.intent(1001, "s1", "Student")).setup();
        student = studentController.get();
        waitFor(() -> student.syncContainer != null);
        // true puts the student's current user onto a seat, and false takes them off elsewhere;
        // the wait below needs a window labelled User s1 on both screens.
        teacher.seatContainer.upOrDownFromSeat(student.router.getLiveRoom().getCurrentUser(), true);
        waitFor(() -> windowOf(teacher, "User s1") != null && windowOf(student, "User s1") != null);
    }

    /** The video window whose name label reads this, in the seats, the shared area or full screen. */
    private static View windowOf(GroupClassActivity activity, String name) {
        // The areas are searched in the order seats, shared area, full screen. The first child
        // whose label matches wins, and children without a name label are skipped. All three
        // containers must already exist, or the loop throws.
        for (ViewGroup area : new ViewGroup[]{activity.seatContainer, activity.syncContainer, activity.fullContainer}) {
            for (int i = 0; i < area.getChildCount(); i++) {
                TextView label = area.getChildAt(i).findViewById(R.id.video_window_name);
                if (label != null && label.getText().toString().equals(name)) return area.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View view, int action, int rawX, int rawY) {
        // Down time and event time are both 0 and the meta state is 0. The event is recycled after
        // dispatch, so nothing may keep it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int[] centerOf(View view) {
        Rect rect = new Rect();
        // Gives the centre of the visible part in window coordinates; for example, a rect spanning
        // 100..300 by 40..120 gives (200, 80).
        view.getGlobalVisibleRect(rect);
        return new int[]{rect.centerX(), rect.centerY()};
    }

    /** Taps the window at its center and picks the row of its menu with this label. */
    private static void menu(GroupClassActivity activity, String name, String row) {
        View window = windowOf(activity, name);
        int[] center = centerOf(window);
        touch(window, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(window, MotionEvent.ACTION_UP, center[0], center[1]);
        // The menu is expected as the first child of videoMenuContainer right after the tap. Its
        // rows are read as TextViews, and the first row whose text matches is clicked; if no row
        // matches, the test fails.
        ViewGroup menu = (ViewGroup) activity.videoMenuContainer.getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(row)) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row " + row);
    }

    /** The teacher drags the student's window into the middle of the shared area. */
    private void dragIntoSharedArea() {
        View window = windowOf(teacher, "User s1");
        // The window is pressed at its own centre and released at the centre of the teacher's
        // shared area, with one move in between.
        int[] from = centerOf(window), to = centerOf(teacher.syncContainer);
        touch(window, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(window, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(window, MotionEvent.ACTION_UP, to[0], to[1]);
        // The drag counts as done only once both screens have moved the window into their shared
        // area, which shows that the move reached the student.
        waitFor(() -> windowOf(student, "User s1").getParent() == student.syncContainer
                && windowOf(teacher, "User s1").getParent() == teacher.syncContainer);
    }

    @Test
    public void aStudentOnASeatIsPlayedAndLeavingRemovesTheWindow() {
        studentOnSeat();
        // The teacher's window first, then the student's, whose stream the teacher plays.
        assertEquals(windowOf(teacher, "User t1"), teacher.seatContainer.getChildAt(0));
        assertEquals(windowOf(teacher, "User s1"), teacher.seatContainer.getChildAt(1));
        // The teacher's player keeps the streams by user number. s1's stream must carry video, and
        // its video view must sit two levels under s1's window.
        LPAVMediaModel stream = teacher.router.getLiveRoom().getPlayer().getChmUserStream().get("s1");
        assertTrue(stream.video);
        assertSame(windowOf(teacher, "User s1"), stream.videoView.getParent().getParent());
        assertTrue(student.router.getLiveRoom().getRecorder().isPublishing());

        // Destroying the student's activity makes the student leave; afterwards only the teacher's
        // own window may remain on a seat.
        studentController.pause().stop().destroy();
        waitFor(() -> windowOf(teacher, "User s1") == null);
        assertEquals(1, teacher.seatContainer.getChildCount());
    }

    @Test
    public void theTeacherMovesMaximisesAndRestoresAWindowOnEveryScreen() {
        studentOnSeat();
        dragIntoSharedArea();
        View window = windowOf(student, "User s1");
        int width = window.getLayoutParams().width;
        // A window dropped into the shared area takes a third of the area's width, rounded; for
        // example, an area 600 px wide gives 200.
        assertEquals(Math.round(student.syncContainer.getWidth() / 3f), width);

        // The teacher's menu reads her own copy of the layout, which the server sends back to her too.
        menu(teacher, "User s1", "最大化");
        // A MATCH_PARENT width marks the maximised state, and it must show on both screens.
        waitFor(() -> windowOf(student, "User s1").getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                && windowOf(teacher, "User s1").getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
        menu(teacher, "User s1", "还原");
        // Restoring brings both screens back to the width captured before maximising.
        waitFor(() -> windowOf(student, "User s1").getLayoutParams().width == width && windowOf(teacher, "User s1").getLayoutParams().width == width);
        menu(teacher, "User s1", "全屏");
        // Full screen and the move back to the seats are checked on the student's screen only.
        waitFor(() -> windowOf(student, "User s1").getParent() == student.fullContainer);
        menu(teacher, "User s1", "回到座位");
        waitFor(() -> windowOf(student, "User s1").getParent() == student.seatContainer);
    }

    @Test
    public void aStudentEnteringLateSeesTheMaximisedWindow() {
        studentOnSeat();
        dragIntoSharedArea();
        menu(teacher, "User s1", "最大化");
        waitFor(() -> windowOf(student, "User s1").getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
        // A third user enters after the change, so the shared-area position and the maximised
        // width must come from the room's stored state rather than from a live message.
        GroupClassActivity late = enterClassroom(1001, "s2", "Student");
        waitFor(() -> windowOf(late, "User s1") != null && windowOf(late, "User s1").getParent() == late.syncContainer
                && windowOf(late, "User s1").getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Test
    public void aStudentBusyAtLoginPlaysTheTeachersVideo() throws Exception {
        teacher = enterClassroom(1001, "t1", "Teacher");
        waitFor(() -> teacher.router.getLiveRoom().getRecorder().isPublishing());
        // Counting the login_req signals already sent lets the wait below see this student's
        // login, even though the teacher has already logged in.
        int logins = Collections.frequency(server.signals, "login_req");
        student = GroupClassActivityTest.start(GroupClassActivityTest.intent(1001, "s1", "Student"));
        waitFor(() -> Collections.frequency(server.signals, "login_req") > logins);
        // The main thread is busy while the login reply and the publishers come.
        Thread.sleep(500);
        // The player may still be null just after the activity starts, so it is checked for null
        // before asking whether t1's video plays.
        waitFor(() -> student.router.getLiveRoom().getPlayer() != null && student.router.getLiveRoom().getPlayer().isVideoPlaying("t1"));
    }

    @Test
    public void theTeachersTapOnHerOwnWindowOpensNoMenu() {
        teacher = enterClassroom(1001, "t1", "Teacher");
        waitFor(() -> windowOf(teacher, "User t1") != null);
        View window = windowOf(teacher, "User t1");
        int[] center = centerOf(window);
        touch(window, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(window, MotionEvent.ACTION_UP, center[0], center[1]);
        assertEquals(0, teacher.videoMenuContainer.getChildCount());
        assertFalse(window.isSelected());
    }

    @Test
    public void theMenuGivesAndTakesDrawingAndPPTAuth() {
        studentOnSeat();
        List<Boolean> drawing = new CopyOnWriteArrayList<>();
        List<List<String>> ppt = new CopyOnWriteArrayList<>();
        // Every value pushed on the two subjects is recorded, so the final lists show both the
        // order and the number of changes: drawing true then false, and PPT auth first listing s1,
        // then nobody.
        student.router.getLiveRoom().getSpeakQueueVM().getPublishSubjectOfStudentDrawingAuth().subscribe(drawing::add);
        student.router.getLiveRoom().getDocListVM().getPublishSubjectOfStudentPPTAuth().subscribe(ppt::add);

        menu(teacher, "User s1", "授权画笔");
        menu(teacher, "User s1", "授权PPT");
        waitFor(() -> drawing.contains(true) && student.router.getLiveRoom().getDocListVM().hasPPTAuth());
        menu(teacher, "User s1", "取消画笔授权");
        menu(teacher, "User s1", "取消PPT授权");
        // Two drawing values show that both grant and removal arrived before the lists are
        // compared.
        waitFor(() -> drawing.size() == 2 && !student.router.getLiveRoom().getDocListVM().hasPPTAuth());
        assertEquals(List.of(true, false), drawing);
        assertEquals(List.of(List.of("s1"), List.of()), ppt);
    }

    @Test
    public void theTeacherEndingTheClassPutsEveryWindowBack() {
        studentOnSeat();
        // The class is started first, so that ending it through the exit dialog has a class to end
        // on both screens.
        teacher.router.getLiveRoom().requestClassStart();
        waitFor(() -> student.router.getLiveRoom().isClassStarted() && teacher.router.getLiveRoom().isClassStarted());
        dragIntoSharedArea();
        // After the single drag, the teacher's list of player views in the shared area holds one
        // entry.
        assertEquals(1, ((List<?>) teacher.router.getObjectByKey(EventKey.AllPlayerViewList)).size());

        teacher.findViewById(R.id.status_bar_exit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        // Confirming the exit dialog ends the class. The student's window must go back to the
        // seats, the student's list of player views must be empty, and the class must no longer be
        // started.
        click(R.id.dialog_confirm);
        waitFor(() -> windowOf(student, "User s1").getParent() == student.seatContainer);
        assertTrue(((List<?>) student.router.getObjectByKey(EventKey.AllPlayerViewList)).isEmpty());
        assertFalse(student.router.getLiveRoom().isClassStarted());
    }

    @Test
    public void harmlessMistakeAMenuAtTheScreensEdgeIsMovedInside() {
        studentOnSeat();
        View window = windowOf(teacher, "User s1");
        // heightPixels - 1 is the last row of pixels on the screen, so the tap at (1, bottom) is
        // at the bottom left corner.
        int bottom = teacher.getResources().getDisplayMetrics().heightPixels - 1;
        // The menu opens left of and below the point: at the bottom left corner it would be outside.
        touch(window, MotionEvent.ACTION_DOWN, 1, bottom);
        touch(window, MotionEvent.ACTION_UP, 1, bottom);
        View menu = teacher.videoMenuContainer.getChildAt(0);
        // Idling the main looper lets queued main-thread work, such as laying out the menu, run
        // before its bounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getLeft() > 0 && menu.getBottom() < bottom);
        assertTrue(window.isSelected());
        // A touch beside the menu closes it.
        touch(teacher.videoMenuContainer, MotionEvent.ACTION_DOWN, bottom, 1);
        assertEquals(0, teacher.videoMenuContainer.getChildCount());
        assertFalse(window.isSelected());
    }
}
