/*
 * Checks the blackboard on two screens at once: the teacher draws on the whiteboard view inside a
 * BlackImageWindow, and the student's board must end with the same shapes. publish pushes brush
 * settings as values on the teacher router's subjects and idles the main looper, so each setting
 * has taken effect before the next touch. stroke and tap build touches on the teacher's board, and
 * stroke waits until the student's last shape has the same id. A ShapeReceiver bound to the
 * student's board is also called directly with whole-page shape lists to test loading pictures.
 */
package com.baijiayun.groupclassui.window.blackboard;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.SyncContainer;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.window.toolbar.DrawLineMode;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The blackboard of a teacher (t1) and a student (s1) in GroupClassActivity on room 1001, its brush
 * set through the router as the toolbar's popups set it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackboardTest extends LiveRoomFixture {
    private GroupClassActivity teacher;
    private GroupClassActivity student;
    private BlackImageWindow teacherBoard;
    private BlackImageWindow studentBoard;

    private void enterBoth() {
        teacher = enterClassroom(1001, "t1", "Teacher");
        student = enterClassroom(1001, "s1", "Student");
        teacherBoard = board(teacher);
        studentBoard = board(student);
        // Touches are sent only after both whiteboard views have a measured width.
        waitFor(() -> teacherBoard.whiteboardView.getMeasuredWidth() > 0 && studentBoard.whiteboardView.getMeasuredWidth() > 0);
    }

    private static BlackImageWindow board(GroupClassActivity activity) {
        // The board is reached through the first SyncContainer child of the teaching area; if
        // there is none, the test fails.
        ViewGroup area = activity.findViewById(R.id.activity_group_class_teaching_area);
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i) instanceof SyncContainer) {
                return ((SyncContainer) area.getChildAt(i)).getBlackboardLayer().getBlackImageWindow();
            }
        }
        throw new AssertionError("no blackboard");
    }

    private void publish(EventKey key, Object value) {
        teacher.getRouter().getSubjectByKey(key).onNext(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Shape> shapes(BlackImageWindow board) {
        // The shapes are copied into a new list, so a list a test keeps for comparison does not
        // change with the board.
        return new ArrayList<>(board.whiteboardView.getShapes());
    }

    private Shape last(BlackImageWindow board) {
        List<Shape> shapes = shapes(board);
        return shapes.isEmpty() ? null : shapes.get(shapes.size() - 1);
    }

    /** A stroke on the teacher's board; the shape the student gets for it. */
    private Shape stroke(float x, float y) {
        View view = teacherBoard.whiteboardView;
        // The stroke presses at (x, y), makes two moves of (+40, +20) each and lifts at (x+80,
        // y+40); for example, stroke(20, 20) ends at (100, 60).
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 40, y + 20);
        touch(view, MotionEvent.ACTION_MOVE, x + 80, y + 40);
        touch(view, MotionEvent.ACTION_UP, x + 80, y + 40);
        String id = last(teacherBoard).id;
        // The student's shape is matched by the id of the teacher's newest shape, not by its
        // position or points.
        waitFor(() -> last(studentBoard) != null && id.equals(last(studentBoard).id));
        return last(studentBoard);
    }

    private void tap(float x, float y) {
        touch(teacherBoard.whiteboardView, MotionEvent.ACTION_DOWN, x, y);
        touch(teacherBoard.whiteboardView, MotionEvent.ACTION_UP, x, y);
    }

    private static List<String> ids(List<Shape> shapes) {
        List<String> ids = new ArrayList<>();
        for (Shape shape : shapes) ids.add(shape.id);
        return ids;
    }

    @Test
    public void theBrushSetsTheNextStrokeAndTheStudentGetsIt() {
        enterBoth();
        int blue = Color.rgb(23, 149, 255);
        publish(EventKey.DrawColorChange, R.drawable.bg_user_avatar);
        // The colour is sent as its int value in text form; the stroke below must carry exactly
        // this colour.
        publish(EventKey.DrawColorChange, String.valueOf(blue));
        publish(EventKey.DrawLineModeEnable, DrawLineMode.Pencil);
        publish(EventKey.DrawWidthChange, 6f);
        Shape pencil = stroke(20, 20);
        assertTrue(pencil instanceof DoodleShape);
        assertEquals(blue, pencil.getPaint().getColor());
        // The width is compared within 0.05 because it is a float.
        assertEquals(6f, pencil.getPaint().getStrokeWidth(), 0.05f);

        publish(EventKey.DrawLineModeEnable, DrawLineMode.Marker);
        publish(EventKey.DrawWidthChange, 24f);
        assertEquals(24f, stroke(20, 80).getPaint().getStrokeWidth(), 0.05f);

        publish(EventKey.GraphDrawEnable, LPConstants.ShapeType.Rect);
        // A custom graph width of 4 gives a solid rectangle, dash type 0, of that width in the
        // current colour.
        publish(EventKey.CustomGraphWidthChange, 4f);
        Shape rect = stroke(20, 140);
        assertEquals("Rect", rect.getType());
        assertEquals(4f, rect.getPaint().getStrokeWidth(), 0.05f);
        assertEquals(0, rect.getDashType());
        assertEquals(blue, rect.getPaint().getColor());

        // A width of 0 still draws a rectangle, but with dash type 1.
        publish(EventKey.CustomGraphWidthChange, 0f);
        Shape dotted = stroke(20, 200);
        assertEquals("Rect", dotted.getType());
        assertEquals(1, dotted.getDashType());
    }

    @Test
    public void theTextToolPutsTextOnBothAndADoubleTapEditsIt() {
        enterBoth();
        List<Object> edits = new CopyOnWriteArrayList<>();
        // Records every value asked for on EditTextShape, so the double tap below can be seen to
        // ask for editing.
        teacher.getRouter().getSubjectByKey(EventKey.EditTextShape).subscribe(edits::add);
        publish(EventKey.DrawTextEnable, true);
        tap(40, 50);
        Map<String, String> typing = new HashMap<>();
        typing.put("beforeText", "");
        typing.put("afterText", "Hel");
        publish(EventKey.DrawTextSend, typing);
        // Text sent without end=true is still being typed and adds no shape.
        assertTrue(shapes(teacherBoard).isEmpty());
        Map<String, String> sent = new HashMap<>(typing);
        sent.put("afterText", "Hello");
        sent.put("end", "true");
        // With end=true the text becomes a shape on the teacher's board at once and reaches the
        // student later.
        publish(EventKey.DrawTextSend, sent);
        assertEquals("Hello", ((TextShape) last(teacherBoard)).getText());
        waitFor(() -> last(studentBoard) instanceof TextShape && "Hello".equals(((TextShape) last(studentBoard)).getText()));

        publish(EventKey.SelectModeEnable, true);
        RectF bounds = last(teacherBoard).getBounds();
        float x = bounds.centerX();
        float y = bounds.centerY();
        long time = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the text's centre, each lifted 30 ms after it went down, use
        // real uptime so the gap reads as a double tap.
        for (long down : new long[]{time, time + 100}) {
            MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
            teacherBoard.whiteboardView.dispatchTouchEvent(event);
            event = MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0);
            teacherBoard.whiteboardView.dispatchTouchEvent(event);
        }
        // The double tap must ask to edit the shape with its current text, "Hello".
        waitFor(() -> edits.contains("Hello"));
        sent.put("afterText", "Hi");
        // Sending end=true again with new text changes the shape being edited to "Hi" on the
        // student's board.
        publish(EventKey.DrawTextSend, sent);
        waitFor(() -> last(studentBoard) instanceof TextShape && "Hi".equals(((TextShape) last(studentBoard)).getText()));
    }

    /** The teacher puts a picture over a stroke and selects it. */
    private Shape pictureOverStroke() {
        enterBoth();
        publish(EventKey.DrawLineModeEnable, DrawLineMode.Pencil);
        stroke(60, 60);
        LPUploadDocModel picture = new LPUploadDocModel();
        // A 100 by 80 picture served by the fixture's server is placed on the board over the
        // stroke.
        picture.url = "http://" + server.host() + "/doc/d1/1";
        picture.width = 100;
        picture.height = 80;
        publish(EventKey.GraphBitmapEnable, picture);
        waitFor(() -> last(teacherBoard) instanceof BitmapShape && last(studentBoard) instanceof BitmapShape);
        assertEquals(last(teacherBoard).id, last(studentBoard).id);
        List<Object> selected = new CopyOnWriteArrayList<>();
        teacher.getRouter().getSubjectByKey(EventKey.BitmapShapeSelected).subscribe(selected::add);
        publish(EventKey.SelectModeEnable, true);
        // The tap must hit the picture, because the selection subject has to carry the last shape.
        tap(50, 40);
        Shape shape = last(teacherBoard);
        assertTrue(selected.contains(shape));
        return shape;
    }

    @Test
    public void thePictureSettingsScaleLayerAndEraseTheSelectedPictureOnBoth() {
        Shape picture = pictureOverStroke();
        String stroke = shapes(teacherBoard).get(0).id;
        // After a scale value of 100 the width must be 200, within half a pixel on the teacher's
        // board and one pixel on the student's.
        publish(EventKey.BitmapShapeScale, 100);
        assertEquals(200, picture.getBounds().width(), 0.5f);
        waitFor(() -> Math.abs(last(studentBoard).getBounds().width() - 200) < 1);

        // A collection may drop the picture Glide has loaded, and the student then loads it again
        // when it is sent, putting it on top once loaded.
        System.gc();
        // bottom, up, down, top
        int[] switches = {3, 0, 1, 2};
        for (int i = 0; i < switches.length; i++) {
            publish(EventKey.BitmapShapeLayerSwitch, switches[i]);
            // With two shapes each switch flips the order: on even steps (bottom, down) the
            // picture comes first, under the stroke, and on odd steps (up, top) it comes last.
            List<String> order = i % 2 == 0 ? Arrays.asList(picture.id, stroke) : Arrays.asList(stroke, picture.id);
            assertEquals(order, ids(shapes(teacherBoard)));
            waitFor(() -> order.equals(ids(shapes(studentBoard))));
        }
        // The scaled width survives the layer changes and any reload.
        assertEquals(200, last(studentBoard).getBounds().width(), 1);

        publish(EventKey.BitmapShapeErase, true);
        // Erasing the selected picture leaves only the stroke, and the student's board also
        // forgets its pictures.
        assertEquals(Arrays.asList(stroke), ids(shapes(teacherBoard)));
        waitFor(() -> Arrays.asList(stroke).equals(ids(shapes(studentBoard))));
        assertTrue(studentBoard.bitmapShapes.isEmpty());
    }

    @Test
    public void theToolbarsEraserErasesTheSelectionAndItsLaserPointsOnBoth() {
        enterBoth();
        publish(EventKey.DrawLineModeEnable, DrawLineMode.Pencil);
        stroke(20, 20);
        // The strokes run from (20, 20) to (100, 60) and from (20, 150) to (100, 190). tap(60, 40)
        // lies on the first only, so the eraser deletes it and keeps the second.
        Shape kept = stroke(20, 150);
        publish(EventKey.SelectModeEnable, true);
        tap(60, 40);
        teacher.findViewById(R.id.toolbar_eraser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(kept.id), ids(shapes(teacherBoard)));
        waitFor(() -> Arrays.asList(kept.id).equals(ids(shapes(studentBoard))));

        // The laser layer over the board takes the touches while the laser is on, until another tool.
        ViewGroup layer = (ViewGroup) teacherBoard.getView().getParent();
        // The laser layer is the last child of the board's parent.
        View laser = layer.getChildAt(layer.getChildCount() - 1);
        teacher.findViewById(R.id.toolbar_laser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(laser, MotionEvent.ACTION_DOWN, 50, 50);
        touch(laser, MotionEvent.ACTION_UP, 60, 60);
        // A laser drag sends shape_laser to the server and leaves the shapes as they were.
        waitFor(() -> server.signals.contains("shape_laser"));
        assertEquals(Arrays.asList(kept.id), ids(shapes(teacherBoard)));
        publish(EventKey.DrawLineModeEnable, DrawLineMode.Pencil);
        // After switching back to the pencil, the laser layer no longer takes a down event.
        assertFalse(laser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
    }

    @Test
    public void aTouchOnTheTeachingAreaConfirmsTheTextBeingEdited() {
        enterBoth();
        // The teaching area is two levels above the board's view.
        View area = (View) teacherBoard.getView().getParent().getParent();
        touch(area, MotionEvent.ACTION_DOWN, 30, 30);
        // getValue reads the latest value on the subject, so the one down touch must already have
        // set it to true.
        assertEquals(true, teacher.getRouter().getSubjectByKey(EventKey.BgSingleTapConfirmed).getValue());
    }

    @Test
    public void theStudentsBlackboardFollowsTheTeachersScroll() {
        enterBoth();
        BlackboardScrollView teacherScroll = (BlackboardScrollView) teacherBoard.getView();
        BlackboardScrollView studentScroll = (BlackboardScrollView) studentBoard.getView();
        waitFor(() -> teacherScroll.getScrollViewHeight() > 0 && studentScroll.getScrollViewHeight() > 0);
        // The teacher scrolls to half the scroll height; for example, a height of 1200 gives 600.
        teacherScroll.scrollTo(0, teacherScroll.getScrollViewHeight() / 2);
        teacherScroll.startScrollTask();
        // No frames are drawn here, so the student's smooth scroll is stepped as each frame would.
        waitFor(() -> {
            studentScroll.computeScroll();
            // The student's scroll must come within one pixel of the same half height.
            return Math.abs(studentScroll.getScrollY() - studentScroll.getScrollViewHeight() / 2) <= 1;
        });
        // A student cannot scroll the blackboard.
        int y = studentScroll.getScrollY();
        touch(studentScroll, MotionEvent.ACTION_DOWN, 100, 300);
        touch(studentScroll, MotionEvent.ACTION_MOVE, 100, 100);
        touch(studentScroll, MotionEvent.ACTION_UP, 100, 100);
        // The drag of 200 px upward must leave the student's scroll position unchanged.
        assertEquals(y, studentScroll.getScrollY());
    }

    private static LPShapeModel model(String id, String type, String url) {
        LPShapeModel model = new LPShapeModel();
        model.id = id;
        model.type = type;
        model.url = url;
        // Each model gets the same two points, so shapes differ only by id, type and url.
        model.points = new float[]{0.1f, 0.1f, 0.3f, 0.2f};
        return model;
    }

    private static boolean loaded(Shape shape) throws Exception {
        // Reads BitmapShape's private bitmap field by reflection; a non-null value means the
        // picture has loaded.
        Field bitmap = BitmapShape.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        return bitmap.get(shape) != null;
    }

    @Test
    public void aFullLoadDrawsOnceAllItsPicturesHaveLoadedAndAnotherLoadIsNotBlocked() throws Exception {
        enterBoth();
        // The receiver is called directly with whole-page shape lists for the student's board.
        ShapeReceiver receiver = new ShapeReceiver(studentBoard);
        LPResRoomShapeMultipleModel all = new LPResRoomShapeMultipleModel();
        all.docId = "0";
        all.shapeList = Arrays.asList(model("p1", "Bitmap", "http://" + server.host() + "/doc/d1/1"),
                model("s1", "Doodle", null), model("p2", "Bitmap", "http://" + server.host() + "/doc/d1/2"));
        receiver.drawAllShape(all);
        waitFor(() -> !shapes(studentBoard).isEmpty());
        // The order follows the list, p1, s1, p2, and once shapes appear both pictures must
        // already be loaded.
        assertEquals(Arrays.asList("p1", "s1", "p2"), ids(shapes(studentBoard)));
        assertTrue(loaded(shapes(studentBoard).get(0)) && loaded(shapes(studentBoard).get(2)));
        // The board keeps the two pictures in bitmapShapes.
        assertEquals(2, studentBoard.bitmapShapes.size());

        all.shapeList = Arrays.asList(model("s2", "Doodle", null));
        receiver.drawAllShape(all);
        waitFor(() -> Arrays.asList("s2").equals(ids(shapes(studentBoard))));
        // A second full load replaces the page, and the board forgets the earlier pictures.
        assertTrue(studentBoard.bitmapShapes.isEmpty());

        // The load's appends go onto its strokes once its pictures have drawn the page.
        all.shapeList = Arrays.asList(model("p3", "Bitmap", "http://" + server.host() + "/doc/d1/3"), model("s3", "Doodle", null));
        // s3 is appended to itself: its two points plus two more give the four points checked
        // below.
        all.shapeAppendList = Arrays.asList(model("s3", "Doodle", null));
        receiver.drawAllShape(all);
        waitFor(() -> Arrays.asList("p3", "s3").equals(ids(shapes(studentBoard))));
        assertEquals(4, shapes(studentBoard).get(1).getPoints().size());

        // A picture that can't be had leaves the page drawn with the rest.
        server.failImage = "/doc/d1/4";
        all.shapeList = Arrays.asList(model("p4", "Bitmap", "http://" + server.host() + "/doc/d1/4"), model("s4", "Doodle", null));
        // Appends are cleared, so this load carries only its own shapes.
        all.shapeAppendList = null;
        receiver.drawAllShape(all);
        waitFor(() -> Arrays.asList("p4", "s4").equals(ids(shapes(studentBoard))));
    }
}
