/*
 * Exercises PPTWindow in GroupClassActivity with a teacher and a student in one room. A document
 * is opened by having the teacher's doc list view model send an LPDocViewUpdateModel. Each client
 * then builds its window from the room's update and places it in the SyncContainer of the teaching
 * area, where the tests find it by doc id. The tests check placement, page turning, front order,
 * moving and scaling, full screen, drawing, page remarks, animated PPT load errors, H5 courseware
 * messages and the second template. The teacher and student fields are set by enterBoth, or the
 * teacher alone, before open is called. The static area and find helpers are also used by the
 * courseware manager test.
 */
package com.baijiayun.groupclassui.window.ppt;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static com.baijiayun.groupclassui.global.GroupClassActivityTest.text;
import static org.junit.Assert.*;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.SyncContainer;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.window.blackboard.BlackboardScrollView;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.groupclassui.window.ppt.h5ppt.LPH5CoursewareView;
import com.baijiayun.groupclassui.window.toolbar.DrawLineMode;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Document windows of a teacher (t1) and a student (s1) in GroupClassActivity on room 1001, opened
 * by the room's doc view update as the teacher's courseware manager sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class PPTWindowTest extends LiveRoomFixture {
    /**
     * Set by enterBoth, or directly in a test; open always sends through teacher, so teacher must
     * be set first.
     */
    private GroupClassActivity teacher;
    private GroupClassActivity student;

    private void enterBoth(long roomId) {
        teacher = enterClassroom(roomId, "t1", "Teacher");
        student = enterClassroom(roomId, "s1", "Student");
        // Layout fractions are multiplied by the area width, so both areas must be laid out before
        // windows are measured.
        waitFor(() -> area(teacher).getWidth() > 0 && area(student).getWidth() > 0);
    }

    public static SyncContainer area(GroupClassActivity activity) {
        // Returns the first SyncContainer child of the teaching area and fails the test with an
        // AssertionError if there is none.
        ViewGroup teachingArea = activity.findViewById(R.id.activity_group_class_teaching_area);
        for (int i = 0; i < teachingArea.getChildCount(); i++) {
            if (teachingArea.getChildAt(i) instanceof SyncContainer) return (SyncContainer) teachingArea.getChildAt(i);
        }
        throw new AssertionError("no teaching area");
    }

    /** The teacher puts the documents in the teaching area, each at (0.1, 0.2) of it, half its size. */
    private void open(String... docIds) {
        // model.docId is the last id given and all lists every id in order. So open("h1", "h2")
        // describes both windows, with h2 as the one added.
        LPDocViewUpdateModel model = new LPDocViewUpdateModel();
        model.docId = docIds[docIds.length - 1];
        model.action = "add";
        model.all = new ArrayList<>();
        for (String docId : docIds) {
            LPDocViewElementModel element = new LPDocViewElementModel();
            element.docId = docId;
            element.x = "0.1";
            element.y = "0.2";
            element.width = "0.5";
            element.height = "0.5";
            model.all.add(element);
        }
        // Only the request goes out here; both clients open windows from the update the room sends
        // back.
        teacher.getRouter().getLiveRoom().getDocListVM().requestDocViewUpdate(model);
    }

    private static PPTWindow window(GroupClassActivity activity, String docId) {
        for (PPTWindow window : area(activity).getPPTWindows()) {
            // Returns null when the client has no window for the id, so it can be used inside
            // waitFor conditions.
            if (window.getDocId().equals(docId)) return window;
        }
        return null;
    }

    private void openBoth(String docId) {
        open(docId);
        // The page number ending in "/3" shows the student's window has loaded a three-page
        // document, so this helper fits only documents like d1.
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
            // Margins and width are fractions of each client's own area: for an area 800 wide,
            // leftMargin is round(0.1 * 800) = 80 and width is 400.
            assertEquals(Math.round(0.1f * area(activity).getWidth()), ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
            assertEquals(Math.round(0.5f * area(activity).getWidth()), view.getLayoutParams().width);
        }
        View teacherView = window(teacher, "d1").getView();
        assertEquals(View.VISIBLE, teacherView.findViewById(R.id.window_titled_next_page).getVisibility());
        assertEquals(View.VISIBLE, teacherView.findViewById(R.id.window_titled_close).getVisibility());
        // The teacher gets paging and close controls; the student's close button is GONE.
        assertEquals(View.GONE, window(student, "d1").getView().findViewById(R.id.window_titled_close).getVisibility());

        teacherView.findViewById(R.id.window_titled_next_page).performClick();
        waitFor(() -> "2/3".equals(text(teacherView, R.id.window_center_pageNumber))
                && "2/3".equals(text(window(student, "d1").getView(), R.id.window_center_pageNumber)));

        // A student entering later opens the documents already in the teaching area.
        GroupClassActivity late = enterClassroom(1001, "s2", "Student");
        waitFor(() -> window(late, "d1") != null && "Lesson".equals(text(window(late, "d1").getView(), R.id.window_titled_title)));

        teacherView.findViewById(R.id.window_titled_close).performClick();
        waitFor(() -> window(teacher, "d1") == null && window(student, "d1") == null);
        // Closing detaches the teacher's view from the area as well as dropping the window.
        assertNull(teacherView.getParent());
    }

    @Test
    public void theTeachersFrontMoveScaleAndFullScreenReachTheStudent() {
        server.addDocument(1001, "d2", "Second", 3, null);
        enterBoth(1001);
        openBoth("d1");
        // Both windows sit at (0, 0) at 0.4 size, with d2 as the one added, so d2 starts in front
        // of d1.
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
        touch(window(teacher, "d1").getView(), MotionEvent.ACTION_DOWN, 5, 5);
        touch(window(teacher, "d1").getView(), MotionEvent.ACTION_UP, 5, 5);
        // Each of the teacher's changes starts from the doc view the server has sent back to her.
        waitFor(() -> studentArea.getChildAt(studentArea.getChildCount() - 1) == studentD1
                && area(teacher).getChildAt(area(teacher).getChildCount() - 1) == window(teacher, "d1").getView());

        // the teacher drags the window by its title, then by its scale handle
        int width = area(teacher).getWidth();
        View teacherD1 = window(teacher, "d1").getView();
        // Dragging by the title at (5, 5) moves it width / 8 to the right. With a width of 800
        // that is 100 px, so the student's margin must be about its own width / 8 and the
        // teacher's tag x about 0.125.
        drag(teacherD1, 5, 5, width / 8);
        waitFor(() -> Math.abs(((ViewGroup.MarginLayoutParams) studentD1.getLayoutParams()).leftMargin - studentArea.getWidth() / 8f) <= 1
                && Math.abs(Float.parseFloat(((LPDocViewElementModel) teacherD1.getTag()).x) * width - width / 8f) <= 1);
        View handle = teacherD1.findViewById(R.id.window_titled_scale_icon);
        // The expected width is the current width plus width / 10. For example, 320 + 80 = 400
        // with an area 800 wide.
        int scaled = teacherD1.getWidth() + width / 10;
        drag(teacherD1, handle.getLeft() + 1, handle.getTop() + 1, width / 10);
        // The teacher's own width changes during the drag, so it is asserted without waiting.
        assertEquals(scaled, teacherD1.getLayoutParams().width);
        // The student's width scales by its own area: studentArea.getWidth() * 400 / 800 in the
        // example above, within one pixel.
        waitFor(() -> Math.abs(studentD1.getLayoutParams().width - studentArea.getWidth() * (float) scaled / width) <= 1
                && Math.abs(Float.parseFloat(((LPDocViewElementModel) teacherD1.getTag()).width) * width - scaled) <= 1);

        // full screen and back
        window(teacher, "d1").getView().findViewById(R.id.window_titled_max_full).performClick();
        // Full screen moves each client's window into its activity's fullContainer; the second
        // click brings it back with the scaled width kept.
        waitFor(() -> studentD1.getParent() == student.fullContainer && window(teacher, "d1").getView().getParent() == teacher.fullContainer);
        window(teacher, "d1").getView().findViewById(R.id.window_titled_max_full).performClick();
        waitFor(() -> studentD1.getParent() == studentArea);
        assertEquals(Math.round(studentArea.getWidth() * (float) scaled / width), studentD1.getLayoutParams().width, 1);
    }

    private static void drag(View view, float x, float y, int dx) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The move is sent in two steps, half then the full dx, then released at the end; y never
        // changes.
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2f, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(view, MotionEvent.ACTION_UP, x + dx, y);
    }

    /** The first view of this type under the root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that checks the root itself before its children, in child order.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown page of a document window, once its picture has loaded. */
    private static WhiteboardView page(PPTView view) {
        // A one-element array lets the lambda store the found view; the wait ends only once the
        // page has a drawable, meaning its picture has loaded.
        WhiteboardView[] page = new WhiteboardView[1];
        waitFor(() -> (page[0] = find(view, WhiteboardView.class)) != null && page[0].getDrawable() != null);
        return page[0];
    }

    @Test
    public void theTeachersBrushDrawsOnADocumentWindowAndTheStudentSeesTheStroke() {
        enterBoth(1001);
        openBoth("d1");
        WhiteboardView teacherPage = page(window(teacher, "d1").getPPTView());
        WhiteboardView studentPage = page(window(student, "d1").getPPTView());
        teacher.getRouter().getSubjectByKey(EventKey.DrawLineModeEnable).onNext(DrawLineMode.Pencil);
        // Idling applies the pencil mode before the touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        touch(teacherPage, MotionEvent.ACTION_DOWN, 20, 20);
        touch(teacherPage, MotionEvent.ACTION_MOVE, 60, 40);
        touch(teacherPage, MotionEvent.ACTION_MOVE, 100, 60);
        touch(teacherPage, MotionEvent.ACTION_UP, 100, 60);
        // The student's page must hold exactly one shape, a DoodleShape, from the three-point
        // stroke.
        waitFor(() -> studentPage.getShapes().size() == 1);
        assertTrue(studentPage.getShapes().get(0) instanceof DoodleShape);
    }

    @Test
    public void selectClickedTwiceGivesNormalModeTheBoardScrollsAndAWindowOpenedWithThePencilShowsItsTitle() {
        teacher = enterClassroom(1001, "t1", "Teacher");
        // The pencil is chosen before the window opens, so the window starts with its title
        // hidden.
        teacher.findViewById(R.id.toolbar_pencil).performClick();
        open("d1");
        waitFor(() -> window(teacher, "d1") != null);
        View title = window(teacher, "d1").getView().findViewById(R.id.window_titled_title);
        assertFalse(title.isShown());
        teacher.findViewById(R.id.toolbar_select).performClick();
        // Two clicks on select bring the title back, which the test name calls normal mode.
        teacher.findViewById(R.id.toolbar_select).performClick();
        waitFor(title::isShown);
        BlackboardScrollView board = (BlackboardScrollView) area(teacher).getBlackboardLayer().getBlackImageWindow().getView();
        // The board must have a scroll height before a swipe can move it.
        waitFor(() -> board.getScrollViewHeight() > 0);
        // Dragging upward by 200 px must scroll the board down.
        touch(board, MotionEvent.ACTION_DOWN, 100, 300);
        touch(board, MotionEvent.ACTION_MOVE, 100, 200);
        touch(board, MotionEvent.ACTION_MOVE, 100, 100);
        touch(board, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(board.getScrollY() > 0);
    }

    @Test
    public void theTeacherSeesThePagesRemarksAndHidesThem() {
        enterBoth(1001);
        // Adds r1, a two-page .pptx with one remark per page, through a room request.
        teacher.getRouter().getLiveRoom().sendJSCommonRoomRequest("{\"message_type\":\"doc_add\",\"doc\":{\"id\":\"r1\",\"name\":\"Notes\","
                + "\"ext\":\".pptx\",\"url\":\"http://" + server.host() + "/doc/r1\",\"width\":640,\"height\":480,\"pageCount\":2,"
                + "\"remarks\":[\"first note\",\"second note\"]}}");
        waitFor(() -> student.getRouter().getLiveRoom().getDocListVM().getDocList().size() == 6);
        open("r1");
        waitFor(() -> window(teacher, "r1") != null && window(student, "r1") != null);
        View remarks = window(teacher, "r1").getView().findViewById(R.id.window_remarks_info);
        // The teacher's remarks view shows the first page's note once loaded.
        waitFor(() -> "first note".equals(((TextView) remarks).getText().toString()));
        assertEquals(View.VISIBLE, remarks.getVisibility());
        // Both the student's remarks text and its remarks button are INVISIBLE.
        assertEquals(View.INVISIBLE, window(student, "r1").getView().findViewById(R.id.window_remarks_info).getVisibility());
        assertEquals(View.INVISIBLE, window(student, "r1").getView().findViewById(R.id.window_ppt_remarks).getVisibility());
        // The remarks button toggles the teacher's remarks between INVISIBLE and VISIBLE.
        window(teacher, "r1").getView().findViewById(R.id.window_ppt_remarks).performClick();
        assertEquals(View.INVISIBLE, remarks.getVisibility());
        window(teacher, "r1").getView().findViewById(R.id.window_ppt_remarks).performClick();
        assertEquals(View.VISIBLE, remarks.getVisibility());
    }

    @Test
    public void anAnimatedPPTThatFailsAsksToRetryOrShowItStatic() {
        // a1 is given an animated PPT URL, so its window uses an LPAnimPPTView.
        server.addDocument(1001, "a1", "Animated", 2, "http://127.0.0.1/anim/a1");
        enterBoth(1001);
        open("a1");
        waitFor(() -> window(teacher, "a1") != null && find(window(teacher, "a1").getView(), LPAnimPPTView.class) != null);
        PPTView pptView = window(teacher, "a1").getPPTView();
        assertTrue(pptView.isAnimPPTEnable());
        android.webkit.WebView web = (android.webkit.WebView) find(pptView, LPAnimPPTView.class).getView();
        // Loading about:blank first means the URL checked after the retry comes from the retry.
        web.loadUrl("about:blank");

        // The error is raised directly; its dialog message carries the error text, and the cancel
        // button is the retry.
        pptView.onAnimPPTLoadError(-1, "timeout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("timeout"));
        assertEquals("重试", ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        // Retry reloads the animated PPT base URL for class 1001 and keeps animation on.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(LPConstants.BASE_ANIM_PPT_URL + "?class_id=1001"));
        assertTrue(pptView.isAnimPPTEnable());

        pptView.onAnimPPTLoadError(-1, "timeout");
        // Confirming on the second error turns animation off and removes the LPAnimPPTView.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertFalse(pptView.isAnimPPTEnable());
        assertNull(find(pptView, LPAnimPPTView.class));
    }

    @Test
    public void anH5CoursewaresMessageReachesTheOtherClientsPage() {
        enterBoth(1001);
        teacher.getRouter().getLiveRoom().sendJSCommonRoomRequest("{\"message_type\":\"h5_doc_add\",\"doc\":{\"id\":\"h1\",\"name\":\"Quiz\","
                + "\"url\":\"http://127.0.0.1:1/h5/quiz\"}}");
        waitFor(() -> student.getRouter().getLiveRoom().getH5CoursewareVM().getDocInfoByDocId("h1") != null
                && teacher.getRouter().getLiveRoom().getH5CoursewareVM().getDocInfoByDocId("h1") != null);
        open("h1");
        waitFor(() -> find(area(teacher), LPH5CoursewareView.class) != null && find(area(student), LPH5CoursewareView.class) != null);
        LPH5CoursewareView teacherPage = find(area(teacher), LPH5CoursewareView.class);
        android.webkit.WebView studentWeb = (android.webkit.WebView) find(area(student), LPH5CoursewareView.class).getView();
        // The student's page loads the courseware URL with ?id=h1 appended.
        assertEquals("http://127.0.0.1:1/h5/quiz?id=h1", shadowOf(studentWeb).getLastLoadedUrl());

        teacherPage.send("{\"step\":2}");
        // The teacher's message reaches the student as a javascript:bridge.receive(...) call,
        // carrying the payload under the name bjy_h5_doc.
        waitFor(() -> shadowOf(studentWeb).getLastLoadedUrl().startsWith("javascript:bridge.receive("));
        String call = shadowOf(studentWeb).getLastLoadedUrl();
        assertTrue(call, call.contains("\"step\":2") && call.contains("\"name\":\"bjy_h5_doc\""));
        // A link of a scheme that no app takes opens nothing, and the page goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Returning true means the WebView does not load the link itself.
        assertTrue(shadowOf(studentWeb).getWebViewClient().shouldOverrideUrlLoading(studentWeb, "weixin://dl/chat"));

        // a second H5 courseware is refused with a toast, and taken off the room's view
        teacher.getRouter().getLiveRoom().sendJSCommonRoomRequest("{\"message_type\":\"h5_doc_add\",\"doc\":{\"id\":\"h2\",\"name\":\"Poll\","
                + "\"url\":\"http://127.0.0.1:1/h5/poll\"}}");
        waitFor(() -> teacher.getRouter().getLiveRoom().getH5CoursewareVM().getDocInfoByDocId("h2") != null);
        List<LPDocViewElementModel> views = new ArrayList<>();
        // Each update's last element is recorded; the subscription is made before open, so the
        // room's current doc view counts as the first.
        teacher.getRouter().getLiveRoom().getObservableOfDocViewUpdate().subscribe(update -> views.add(update.all.get(update.all.size() - 1)));
        open("h1", "h2");
        // The room's doc view as it is, then the two changes.
        waitFor(() -> views.size() == 3);
        // The second update adds h2 and is refused with the toast; the third leaves h1 last, so h2
        // is off the view.
        assertEquals("h2", views.get(1).docId);
        assertEquals("同一时间只能打开一个H5课件", ShadowToast.getTextOfLatestToast());
        assertEquals("h1", views.get(2).docId);
        // Each client ends with a single H5 view.
        assertEquals(1, count(area(student)));
        assertEquals(1, count(area(teacher)));
    }

    private static int count(View root) {
        // Does not descend into an LPH5CoursewareView, so views inside one are not counted again.
        int n = root instanceof LPH5CoursewareView ? 1 : 0;
        if (root instanceof ViewGroup && !(root instanceof LPH5CoursewareView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) n += count(((ViewGroup) root).getChildAt(i));
        }
        return n;
    }

    @Test
    public void aSecondTemplateWindowPublishesItsPageChanges() {
        // Room 1003 uses the SECOND template, whose windows have paging but no title.
        server.addRoom(1003, "Art", "t1", "Teacher Li").template = "SECOND";
        server.addDocument(1003, "d3", "Colours", 3, null);
        enterBoth(1003);
        List<Object> changes = new CopyOnWriteArrayList<>();
        teacher.getRouter().getSubjectByKey(EventKey.CoursewarePreviewPageChangeRes).subscribe(changes::add);
        open("d3");
        waitFor(() -> area(teacher).findViewById(R.id.window_titled_next_page) != null
                && text(area(teacher), R.id.window_center_pageNumber).endsWith("/3"));
        assertNull(area(teacher).findViewById(R.id.window_titled_title));
        // Clearing drops changes published while opening, so only the click's change is left.
        changes.clear();
        area(teacher).findViewById(R.id.window_titled_next_page).performClick();
        waitFor(() -> !changes.isEmpty());
        LPDocListViewModel.DocModel change = (LPDocListViewModel.DocModel) changes.get(changes.size() - 1);
        assertEquals("d3", change.docId);
        // The page is 1 after one step from the first page, so the published page counts from 0.
        assertEquals(1, change.page);
    }
}
