/*
 * Tests PPTView, the paged view of a room document, using clients that LiveRoomFixture enters into
 * room 1001 with the three-page document "d1". show builds a view for a room, routes its page
 * changes into shown and puts it on screen at a chosen size. loadedPage waits until the pager
 * child for a position has its picture, and shapes reads WhiteboardView's private shape list by
 * reflection so tests can see what a page holds. The tests check page following and bounds, image
 * loading from a second host, how drawn, moved and erased shapes reach another client scaled to
 * its view size, and the animated document view.
 */
package com.baijiayun.livecore.ppt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Two clients, a teacher with PPT auth and a student, each with a PPTView of the document "d1". */
@RunWith(RobolectricTestRunner.class)
public class PPTViewTest extends LiveRoomFixture {

    /**
     * Shared by every view a test shows, so its last item is the latest page change reported by
     * any of them.
     */
    private final List<LPAnimPPTPageChangeEndModel> shown = new ArrayList<>();

    private PPTView show(LiveRoom room, String docId, int width, int height) {
        // Waits until the room's document list holds more than one entry before the view is built
        // from it.
        waitFor(() -> room.getDocListVM().getDocList().size() > 1);
        PPTView view = new PPTView(newActivity());
        view.attachLiveRoom(room);
        view.setPPTStatusListener(new PPTView.PPTStatusListener() {
            public void onPPTViewAttached() {}
            public void onPageChange(LPAnimPPTPageChangeEndModel model, String remarks) { shown.add(model); }
            public void onH5PageCountChange(String docId, int count) {}
        });
        // Sets the document id first, then gives the list, as every test does.
        view.initPCParams(docId);
        view.initDocList(room.getDocListVM().getDocList());
        // Putting the view on screen gives the pages a real width and height to lay out and scale
        // against.
        return onScreen(view, width, height);
    }

    /** The page at this position, once its picture has loaded. */
    private static WhiteboardView loadedPage(PPTView view, int position) {
        // A one-slot array lets the lambda hand the found page back.
        WhiteboardView[] page = new WhiteboardView[1];
        waitFor(() -> {
            for (int i = 0; i < view.viewPager.getChildCount(); i++) {
                View child = view.viewPager.getChildAt(i);
                // Pager children carry their position as tag, and a page counts only once
                // getDrawable is non-null, meaning its picture has loaded.
                if (Integer.valueOf(position).equals(child.getTag()) && ((WhiteboardView) child).getDrawable() != null) {
                    page[0] = (WhiteboardView) child;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    @SuppressWarnings("unchecked")
    static List<Shape> shapes(WhiteboardView page) {
        try {
            // Reads the field by the name "shapeList"; if that field is renamed, the reflection
            // error becomes an AssertionError.
            Field field = WhiteboardView.class.getDeclaredField("shapeList");
            field.setAccessible(true);
            return (List<Shape>) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void staticPagesFollowTheTeachersPageChanges() {
        PPTView teacher = show(enter("t1", LPConstants.LPUserType.Teacher), "d1", 800, 600);
        PPTView student = show(enter("s1", LPConstants.LPUserType.Student), "d1", 400, 300);

        // The picture is 640 wide, but the page reports a current width of 800, the width of the
        // view it fills.
        assertEquals(640, loadedPage(teacher, 0).getDrawable().getIntrinsicWidth());
        assertEquals(800, loadedPage(teacher, 0).getCurrentWidth());
        teacher.gotoNextPage();
        // The student follows the teacher's gotoNextPage to index 1, and the last page change
        // names "d1" page 1 of 3.
        waitFor(() -> student.currentPageIndex == 1);
        LPAnimPPTPageChangeEndModel last = shown.get(shown.size() - 1);
        assertEquals("d1", last.docId);
        assertEquals(1, last.page);
        assertEquals(3, student.getTotalPageNumber());
    }

    @Test
    public void aPagePastTheEndIsNotGoneTo() {
        LiveRoom teacherRoom = enter("t1", LPConstants.LPUserType.Teacher);
        PPTView student = show(enter("s1", LPConstants.LPUserType.Student), "d1", 400, 300);
        loadedPage(student, 0);

        // Page 3 is past the end of a three-page document (pages 0 to 2). The student still ends
        // up on 2 from the request after it, and gotoNextPage there leaves the pager at 2, checked
        // without waiting.
        teacherRoom.getDocListVM().requestPageChange("d1", 3);
        teacherRoom.getDocListVM().requestPageChange("d1", 2);
        waitFor(() -> student.currentPageIndex == 2);
        student.gotoNextPage();
        assertEquals(2, student.viewPager.getCurrentItem());
    }

    @Test
    public void aPictureThatFailsOnItsHostLoadsFromABackupHostAndSoDoesItsLargeCopy() {
        server.failImage = "/doc/d1/0?";
        WhiteboardView page = loadedPage(show(enter("t1", LPConstants.LPUserType.Teacher), "d1", 800, 600), 0);
        List<String> pageRequests = server.imageRequests.stream().filter(request -> request.contains("/doc/d1/0?")).collect(Collectors.toList());
        assertTrue(pageRequests.get(0).startsWith("127.0.0.1:"));
        assertTrue(pageRequests.get(1).startsWith("localhost:"));

        // The large copy is requested with "w_" plus maxTextureSize. Pinching asks for it, and it
        // must also fail once and then be asked of the second host, giving two requests.
        String large = "w_" + PPTPagerAdapter.maxTextureSize;
        server.failImage = large;
        pinch(page);
        waitFor(() -> server.imageRequests.stream().filter(request -> request.contains(large)).count() == 2);
    }

    @Test
    public void aPictureThatFailsOnEveryHostIsAskedForOnceOnEach() {
        PPTView view = show(enter("t1", LPConstants.LPUserType.Teacher), "d1", 800, 600);
        LPDocListViewModel.DocModel missing = new LPDocListViewModel.DocModel();
        missing.docId = "d1";
        missing.url = "http://127.0.0.1:" + server.host().split(":")[1] + "/doc/d1/missing";
        missing.totalPage = 1;
        view.initDocList(List.of(missing));
        Supplier<List<String>> asked = () -> server.imageRequests.stream().filter(request -> request.contains("/doc/d1/missing?")).collect(Collectors.toList());
        // Seeing a request to localhost means the first host was tried and the view moved to the
        // backup.
        waitFor(() -> asked.get().stream().anyMatch(request -> request.startsWith("localhost:")));
        // Then a hundred turns of the looper with no more: each host is asked once, twice over
        // the wire, as the JDK's HTTP client asks again when a connection closes unanswered.
        int[] rounds = {0};
        // The counter ends the wait after a hundred more looper passes, or earlier if a fifth
        // request appears; the assert that follows lists the requests if there are more than four.
        waitFor(() -> asked.get().size() > 4 || ++rounds[0] > 100);
        assertTrue(asked.get().toString(), asked.get().size() <= 4);
    }

    /** Two fingers spread apart over the view. */
    private static void pinch(View view) {
        // One down time for the whole gesture, with event times 20 ms apart.
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger gets pointer id 1 so it can be told apart from the first.
        properties[1].id = 1;
        // The x positions of the two fingers, starting 100 px apart at 350 and 450 and spreading
        // to 600 px apart at 100 and 700.
        float[][] steps = {{350, 450}, {300, 500}, {200, 600}, {100, 700}};
        // Six events: i=0 DOWN with one finger, i=1 POINTER_DOWN, i=2 to 4 MOVE, and i=5
        // POINTER_UP. Math.min keeps the last positions for i=4 and i=5.
        for (int i = 0; i < steps.length + 2; i++) {
            float[] xs = steps[Math.min(i, steps.length - 1)];
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = xs[0];
            coords[1].x = xs[1];
            coords[0].y = coords[1].y = 300;
            // The POINTER_DOWN and POINTER_UP events carry pointer index 1 shifted into the
            // action, so they refer to the second finger.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == steps.length + 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The first event passes a pointer count of 1, so only the first finger's coordinates
            // are used.
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, i == 0 ? 1 : 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void shapesDrawnOnTheTeachersPageReachTheStudentsInPageCoordinates() {
        PPTView teacher = show(enter("t1", LPConstants.LPUserType.Teacher), "d1", 800, 600);
        // Text size 30 on the 800-wide teacher view; the student's 400-wide view should get 15.
        teacher.setPaintTextSize(30);
        LiveRoom studentRoom = enter("s1", LPConstants.LPUserType.Student);
        PPTView student = show(studentRoom, "d1", 400, 300);
        WhiteboardView teacherPage = loadedPage(teacher, 0);
        WhiteboardView studentPage = loadedPage(student, 0);

        teacher.setShapeType(LPConstants.ShapeType.StraightLine);
        // A straight line from (100,100) to (300,200) on the teacher's page reaches the student as
        // (50,50) and (150,100), half of each, matching 400/800.
        touch(teacherPage, MotionEvent.ACTION_DOWN, 100, 100);
        touch(teacherPage, MotionEvent.ACTION_MOVE, 200, 150);
        touch(teacherPage, MotionEvent.ACTION_MOVE, 300, 200);
        touch(teacherPage, MotionEvent.ACTION_UP, 300, 200);
        waitFor(() -> shapes(studentPage).size() == 1);
        Shape line = shapes(studentPage).get(0);
        assertEquals("StraightLine", line.getType());
        assertEquals(new PointF(50, 50), line.getPoints().get(0));
        assertEquals(new PointF(150, 100), line.getPoints().get(1));
        // The owner is the name the fixture gives the teacher, "User t1".
        assertEquals("User t1", line.owner);

        // Tapping at (400,300) sets where the text goes. It arrives at (200,150) with size 15 (30
        // halved, within 0.5).
        touch(teacherPage, MotionEvent.ACTION_DOWN, 400, 300);
        touch(teacherPage, MotionEvent.ACTION_UP, 400, 300);
        teacher.sendDrawTextConfirmed("hello", null);
        waitFor(() -> shapes(studentPage).size() == 2);
        TextShape text = (TextShape) shapes(studentPage).get(1);
        assertEquals("hello", text.getText());
        assertEquals(new PointF(200, 150), text.getSourcePoint());
        assertEquals(15, text.getPaint().getTextSize(), 0.5);

        // In select mode, dragging from (200,150), the line's midpoint, 100 px to the right moves
        // the student's first point from (50,50) to (100,50), 50 px at half scale.
        teacher.setPPTEditMode(LPConstants.PPTEditMode.SelectMode);
        touch(teacherPage, MotionEvent.ACTION_DOWN, 200, 150);
        touch(teacherPage, MotionEvent.ACTION_MOVE, 300, 150);
        touch(teacherPage, MotionEvent.ACTION_UP, 300, 150);
        waitFor(() -> shapes(studentPage).get(0).getPoints().get(0).equals(100f, 50f));
        // Erasing removes only the selected line; the text that is left is the same object, so the
        // other shapes are not rebuilt.
        teacher.eraseShapes();
        waitFor(() -> shapes(studentPage).size() == 1);
        assertSame(text, shapes(studentPage).get(0));

        // A view shown later for the same room loads the shapes already on the page, which is only
        // the text.
        PPTView later = show(studentRoom, "d1", 400, 300);
        WhiteboardView laterPage = loadedPage(later, 0);
        waitFor(() -> shapes(laterPage).size() == 1);
        assertEquals("hello", ((TextShape) shapes(laterPage).get(0)).getText());
    }

    @Test
    public void tapListenersSetBeforeTheAnimatedBoardIsMadeReachIt() {
        LiveRoom room = enter("t1", LPConstants.LPUserType.Teacher);
        PPTView view = onScreen(new PPTView(newActivity()), 800, 600);
        // The tap listener is set before setup creates the whiteboard; the tap must still reach
        // that board.
        AnimPPTController controller = new AnimPPTController(view);
        List<Float> taps = new ArrayList<>();
        controller.setOnViewTapListener((tapped, x, y) -> taps.add(x));
        controller.setup(room);
        View board = null;
        // The board is found among the view's direct children; if there are several, the last
        // WhiteboardView wins.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WhiteboardView) board = view.getChildAt(i);
        }
        touch(board, MotionEvent.ACTION_DOWN, 100, 100);
        touch(board, MotionEvent.ACTION_UP, 100, 100);
        waitFor(() -> taps.size() == 1);
    }

    @Test
    public void anAnimatedPPTLoadsItsPageAndTurnsWithTheBridgesAnswer() {
        // A two-page document "a1" whose URL marks it as animated.
        server.addDocument(1001, "a1", "Animated", 2, "http://127.0.0.1/anim/a1");
        LiveRoom teacherRoom = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoom studentRoom = enter("s1", LPConstants.LPUserType.Student);
        // The list has six entries once both documents have arrived.
        waitFor(() -> studentRoom.getDocListVM().getDocList().size() == 6);
        LPResRoomShapeSingleModel drawn = new LPResRoomShapeSingleModel();
        drawn.docId = "a1";
        drawn.page = 1;
        drawn.shape = new LPShapeModel();
        drawn.shape.id = "s-1";
        drawn.shape.type = "Rect";
        drawn.shape.points = new float[]{0.1f, 0.1f, 0.5f, 0.5f};
        // The student adds a rectangle with id "s-1" to page 1 of "a1" before the teacher's view
        // exists, so the teacher's board can only get it when it loads that page.
        studentRoom.newShapeVM(null).requestShapeAdd(drawn, false);

        PPTView teacher = show(teacherRoom, "a1", 800, 600);
        LPAnimPPTView page = null;
        WhiteboardView board = null;
        // An animated document puts an LPAnimPPTView and a WhiteboardView directly inside the
        // PPTView.
        for (int i = 0; i < teacher.getChildCount(); i++) {
            if (teacher.getChildAt(i) instanceof LPAnimPPTView) page = (LPAnimPPTView) teacher.getChildAt(i);
            if (teacher.getChildAt(i) instanceof WhiteboardView) board = (WhiteboardView) teacher.getChildAt(i);
        }
        assertTrue(teacher.isAnimPPTEnable());
        // The web page's URL carries the room id, the teacher's room token and its user fields:
        // user_type 1, user_group 0, and can_page 1 so the teacher may turn pages.
        String url = shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(LPConstants.BASE_ANIM_PPT_URL + "?class_id=1001&token="
                + ((com.baijiayun.livecore.context.LiveRoomImpl) teacherRoom).getRoomToken()));
        assertTrue(url, url.contains("&user_name=User t1&user_number=t1&user_type=1&user_group=0&has_whiteboard=0&can_page=1"));

        // Feeds the view a page_change_end message for "a1" page 1, in the form its bridge
        // delivers. The board turns to that page, loads "s-1", reports page 1 to shown, and the
        // student's document list follows to page 1.
        page.send("{\"name\":\"page_change_end\",\"data\":{\"docId\":\"a1\",\"page\":1,\"useRelativePage\":true}}");
        // Copied into an effectively final variable so the lambda can use it.
        WhiteboardView turned = board;
        waitFor(() -> shapes(turned).size() == 1);
        assertEquals("a1", board.getDocId());
        assertEquals(1, board.getPage());
        assertEquals("s-1", shapes(board).get(0).id);
        assertEquals(1, shown.get(shown.size() - 1).page);
        waitFor(() -> studentRoom.getDocListVM().getCurrentPage("a1") == 1);
    }
}
