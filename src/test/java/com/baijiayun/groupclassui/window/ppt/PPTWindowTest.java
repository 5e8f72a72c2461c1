package com.baijiayun.groupclassui.window.ppt;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static com.baijiayun.groupclassui.global.GroupClassActivityTest.text;
import static org.junit.Assert.*;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.SyncContainer;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.ppt.LiveRoomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Document windows of a teacher (t1) and a student (s1) in GroupClassActivity on room 1001, opened
 * by the room's doc view update as the teacher's courseware manager sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class PPTWindowTest extends LiveRoomFixture {
    private GroupClassActivity teacher;
    private GroupClassActivity student;

    private void enterBoth(long roomId) {
        teacher = enterClassroom(roomId, "t1", "Teacher");
        student = enterClassroom(roomId, "s1", "Student");
        waitFor(() -> area(teacher).getWidth() > 0 && area(student).getWidth() > 0);
    }

    static SyncContainer area(GroupClassActivity activity) {
        ViewGroup teachingArea = activity.findViewById(R.id.activity_group_class_teaching_area);
        for (int i = 0; i < teachingArea.getChildCount(); i++) {
            if (teachingArea.getChildAt(i) instanceof SyncContainer) return (SyncContainer) teachingArea.getChildAt(i);
        }
        throw new AssertionError("no teaching area");
    }

    /** The teacher puts the document in the teaching area, at (0.1, 0.2) of it, half its size. */
    private void open(String docId) {
        LPDocViewElementModel element = new LPDocViewElementModel();
        element.docId = docId;
        element.x = "0.1";
        element.y = "0.2";
        element.width = "0.5";
        element.height = "0.5";
        LPDocViewUpdateModel model = new LPDocViewUpdateModel();
        model.docId = docId;
        model.action = "add";
        model.all = new ArrayList<>();
        model.all.add(element);
        teacher.getRouter().getLiveRoom().getDocListVM().requestDocViewUpdate(model);
    }

    private static PPTWindow window(GroupClassActivity activity, String docId) {
        for (PPTWindow window : area(activity).getPPTWindows()) {
            if (window.getDocId().equals(docId)) return window;
        }
        return null;
    }

    private void openBoth(String docId) {
        open(docId);
        waitFor(() -> window(teacher, docId) != null && window(student, docId) != null
                && text(window(student, docId).getView(), R.id.window_center_pageNumber).endsWith("/3"));
    }

    @Test
    public void aDocumentOpensOnBothClientsTurnsItsPagesAndCloses() {
        enterBoth(1001);
        openBoth("d1");
        for (GroupClassActivity activity : new GroupClassActivity[]{teacher, student}) {
            View view = window(activity, "d1").getView();
            assertSame(area(activity), view.getParent());
            assertEquals("Lesson", text(view, R.id.window_titled_title));
            assertEquals("1/3", text(view, R.id.window_center_pageNumber));
            assertEquals(Math.round(0.1f * area(activity).getWidth()), ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
            assertEquals(Math.round(0.5f * area(activity).getWidth()), view.getLayoutParams().width);
        }
        View teacherView = window(teacher, "d1").getView();
        assertEquals(View.VISIBLE, teacherView.findViewById(R.id.window_titled_next_page).getVisibility());
        assertEquals(View.VISIBLE, teacherView.findViewById(R.id.window_titled_close).getVisibility());
        assertEquals(View.GONE, window(student, "d1").getView().findViewById(R.id.window_titled_close).getVisibility());

        teacherView.findViewById(R.id.window_titled_next_page).performClick();
        waitFor(() -> "2/3".equals(text(teacherView, R.id.window_center_pageNumber))
                && "2/3".equals(text(window(student, "d1").getView(), R.id.window_center_pageNumber)));

        teacherView.findViewById(R.id.window_titled_close).performClick();
        waitFor(() -> window(teacher, "d1") == null && window(student, "d1") == null);
        assertNull(teacherView.getParent());
    }

    @Test
    public void theTeachersFrontMoveScaleAndFullScreenReachTheStudent() {
        server.addDocument(1001, "d2", "Second", 3, null);
        enterBoth(1001);
        openBoth("d1");
        LPDocViewUpdateModel both = new LPDocViewUpdateModel();
        both.action = "add";
        both.docId = "d2";
        both.all = new ArrayList<>();
        for (String id : new String[]{"d1", "d2"}) {
            LPDocViewElementModel element = new LPDocViewElementModel();
            element.docId = id;
            element.x = element.y = "0";
            element.width = element.height = "0.4";
            both.all.add(element);
        }
        teacher.getRouter().getLiveRoom().getDocListVM().requestDocViewUpdate(both);
        waitFor(() -> window(student, "d2") != null && window(teacher, "d2") != null);
        SyncContainer studentArea = area(student);
        View studentD1 = window(student, "d1").getView();
        assertTrue(studentArea.indexOfChild(studentD1) < studentArea.indexOfChild(window(student, "d2").getView()));

        // a tap on the teacher's first window brings it to the front everywhere
        teacher.getRouter().getSubjectByKey(EventKey.PPTWindowBringToFront).onNext("d1");
        waitFor(() -> studentArea.getChildAt(studentArea.getChildCount() - 1) == studentD1);

        // a drag of the teacher's window by its title moves it; its scale handle scales it
        int width = area(teacher).getWidth();
        View title = window(teacher, "d1").getView().findViewById(R.id.window_titled_title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        new PPTRepositionListener(window(teacher, "d1")).onWindowMove(width / 4, 0);
        waitFor(() -> ((ViewGroup.MarginLayoutParams) studentD1.getLayoutParams()).leftMargin
                == Math.round(0.25f * studentArea.getWidth()));
        new PPTRepositionListener(window(teacher, "d1")).OnWindowScale(width / 2, area(teacher).getHeight() / 2);
        waitFor(() -> studentD1.getLayoutParams().width == Math.round(0.5f * studentArea.getWidth()));

        // full screen and back
        window(teacher, "d1").getView().findViewById(R.id.window_titled_max_full).performClick();
        waitFor(() -> studentD1.getParent() == student.fullContainer && window(teacher, "d1").getView().getParent() == teacher.fullContainer);
        window(teacher, "d1").getView().findViewById(R.id.window_titled_max_full).performClick();
        waitFor(() -> studentD1.getParent() == studentArea);
        assertEquals(Math.round(0.5f * studentArea.getWidth()), studentD1.getLayoutParams().width);
    }
}
