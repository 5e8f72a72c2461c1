/*
 * Drives the small blackboard through three Robolectric activities in room 1001: the teacher opens
 * it from the toolbox and publishes it to all, each student commits, the teacher reads one
 * submission, drags the window and takes it back. The helpers search the view tree afresh on every
 * call, starting from what BrowserWindowTest.area returns, so they see windows that opened or
 * closed since the last call and return null while none is shown. That null lets waitFor
 * conditions poll until a window appears or goes away. A second test checks the commit-status
 * adapter's trailing loading row on its own, with no room.
 */
package com.baijiayun.groupclassui.window.toolbox;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static com.baijiayun.groupclassui.window.toolbox.BrowserWindowTest.area;
import static com.baijiayun.groupclassui.window.toolbox.BrowserWindowTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.model.SbbStatusModel;
import com.baijiayun.groupclassui.widget.DragScaleRelativeLayout;
import com.baijiayun.groupclassui.window.toolbox.smallblackboard.SbbCommitStatusAdapter;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The small blackboard of a teacher (t1) and two students (s1, s2) in room 1001. */
@RunWith(RobolectricTestRunner.class)
public class SmallBlackboardWindowTest extends LiveRoomFixture {

    /** The first view under root that the test accepts. */
    private static View find(View root, java.util.function.Predicate<View> test) {
        // Pre-order depth-first search: the root is tested before its children, so a matching
        // ViewGroup is returned in place of any matching descendant, and children are visited in
        // index order.
        if (test.test(root)) return root;
        // The instanceof test sits in the loop condition, so a leaf View runs no iterations and
        // yields null unless it matched itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static DragScaleRelativeLayout window(GroupClassActivity activity) {
        // The window is recognised by its content rather than an id: the first
        // DragScaleRelativeLayout that contains sbb_board_container.
        return (DragScaleRelativeLayout) find(area(activity), v -> v instanceof DragScaleRelativeLayout && v.findViewById(R.id.sbb_board_container) != null);
    }

    private static WhiteboardView board(GroupClassActivity activity, String layerEnd) {
        View window = window(activity);
        // A layer is picked by the end of its doc id, e.g. "_s1" for student s1's own layer. With
        // no window open the result is null, so callers can poll before the board exists.
        return window == null ? null : (WhiteboardView) find(window, v -> v instanceof WhiteboardView && ((WhiteboardView) v).getDocId().endsWith(layerEnd));
    }

    /** Taps the button, then the confirm of the dialog it asks with. */
    private static void confirmed(GroupClassActivity activity, int button) {
        // The window is looked up again for the second tap, so the confirm button is searched
        // inside the blackboard window as it stands after the first tap.
        tap(window(activity).findViewById(button));
        tap(find(window(activity), v -> v instanceof Button && ((Button) v).getText().toString().equals("确定")));
    }

    /** The teacher's row of the student: [check shown, red dot shown]. */
    private static String state(GroupClassActivity teacher, String name) {
        // The exact name text locates the row; the check and red-dot icons are then read from that
        // TextView's parent, so all three must share one parent. Null means the row is not bound
        // yet.
        View row = find(window(teacher).findViewById(R.id.sbb_commit_list), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(name));
        if (row == null) return null;
        View parent = (View) row.getParent();
        // Traced values: committed and unread gives "check dot", committed and read gives "check",
        // and not committed with no dot gives "-".
        return (parent.findViewById(R.id.sbb_commit_item_check_iv).getVisibility() == View.VISIBLE ? "check" : "-")
                + (parent.findViewById(R.id.sbb_red_dot).getVisibility() == View.VISIBLE ? " dot" : "");
    }

    @Test
    public void publishedToAllCommittedByEachStudentReadMovedAndTakenBack() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity s1 = enterClassroom(1001, "s1", "Student");
        GroupClassActivity s2 = enterClassroom(1001, "s2", "Student");
        teacher.findViewById(R.id.menu_toolbox).performClick();
        // Runs the click's queued main-looper work so the toolbox item exists before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(area(teacher).findViewById(R.id.toolbox_small_blackboard));
        tap(window(teacher).findViewById(R.id.sbb_publish_all));
        // Publishing to all must open the window on both student clients.
        waitFor(() -> window(s1) != null && window(s2) != null);
        // Before any commit, each student's row shows neither the check nor the dot.
        waitFor(() -> "-".equals(state(teacher, "User s1")) && "-".equals(state(teacher, "User s2")));
        // Each client has loaded the layers it shows: the teacher's, and each student's own.
        waitFor(() -> Collections.frequency(server.signals, "shape_all_req") >= 5);

        // Student s1 draws a single stroke on its own layer; s2 commits without drawing.
        WhiteboardView own = board(s1, "_s1");
        touch(own, MotionEvent.ACTION_DOWN, 10, 10);
        touch(own, MotionEvent.ACTION_MOVE, 30, 30);
        touch(own, MotionEvent.ACTION_MOVE, 60, 50);
        touch(own, MotionEvent.ACTION_UP, 60, 50);
        confirmed(s1, R.id.sbb_commit);
        confirmed(s2, R.id.sbb_commit);
        // Both rows show committed and unread.
        waitFor(() -> "check dot".equals(state(teacher, "User s1")) && "check dot".equals(state(teacher, "User s2")));

        ((View) find(window(teacher).findViewById(R.id.sbb_commit_list), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("User s1"))
                .getParent()).performClick();
        // Clicking s1's row loads s1's layer on the teacher's window with exactly the one stroke
        // s1 drew.
        waitFor(() -> board(teacher, "_s1") != null && board(teacher, "_s1").getShapes().size() == 1);
        waitFor(() -> "check".equals(state(teacher, "User s1")));
        // Reading s1's board clears only s1's dot; s2 stays unread.
        assertEquals("check dot", state(teacher, "User s2"));

        // The teacher drags the window by its title: the students' move there too.
        DragScaleRelativeLayout moved = window(teacher);
        // The margin is read before the drag so the move can be checked as a difference.
        int left = ((ViewGroup.MarginLayoutParams) moved.getLayoutParams()).leftMargin;
        touch(moved, MotionEvent.ACTION_DOWN, 10, 5);
        touch(moved, MotionEvent.ACTION_MOVE, 50, 25);
        touch(moved, MotionEvent.ACTION_UP, 50, 25);
        // A drag from x 10 to x 50 shifts the left margin by 50 - 10 = 40.
        assertEquals(left + 40, ((ViewGroup.MarginLayoutParams) moved.getLayoutParams()).leftMargin);
        // The students' windows follow: s1 gets the same left margin, and s2 gets the teacher's
        // new top margin.
        waitFor(() -> ((ViewGroup.MarginLayoutParams) window(s1).getLayoutParams()).leftMargin == left + 40
                && ((ViewGroup.MarginLayoutParams) window(s2).getLayoutParams()).topMargin
                == ((ViewGroup.MarginLayoutParams) moved.getLayoutParams()).topMargin);

        // Taking back the board closes the window on all three clients.
        confirmed(teacher, R.id.sbb_take_back);
        waitFor(() -> window(teacher) == null && window(s1) == null && window(s2) == null);
    }

    /** Slip D11: while more students load, one loading row follows them. */
    @Test
    public void whileLoadingOneLoadingRowFollowsTheStudents() {
        SbbCommitStatusAdapter adapter = new SbbCommitStatusAdapter();
        // Two student rows, with only the loading flag varied below.
        adapter.setData(List.of(new SbbStatusModel(new LPUserModel()), new SbbStatusModel(new LPUserModel())));
        adapter.isLoading = true;
        // With loading on, one extra row follows the two students, giving 2 + 1 = 3 items.
        assertEquals(3, adapter.getItemCount());
        // Student rows use view type 0 and the trailing loading row uses type 1.
        assertEquals(List.of(0, 0, 1), List.of(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));
        adapter.isLoading = false;
        // With loading off, the count falls back to 2 and index 1 is still a student row.
        assertEquals(List.of(2, 0), List.of(adapter.getItemCount(), adapter.getItemViewType(1)));
    }
}
