/*
 * Drives the drawing toolbar of GroupClassActivity and its popups under Robolectric. Each test
 * enters a classroom, subscribes to EventKey subjects on the activity's router through collect
 * before clicking, then checks what was published and which drawables or selection states the
 * popup views show. Clicks on toolbar ids open popups whose own buttons publish to those subjects.
 * Results that arrive from the room server, such as an upload or a change in drawing permission,
 * are polled with waitFor.
 */
package com.baijiayun.groupclassui.window.toolbar;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The drawing toolbar of GroupClassActivity and its popups, on the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest extends LiveRoomFixture {

    /** What the key gets from now on. */
    private static List<Object> collect(GroupClassActivity activity, EventKey key) {
        // A copy-on-write list lets the test read the values while a subscription on another
        // thread may still be adding to them.
        List<Object> values = new CopyOnWriteArrayList<>();
        // A subject that already holds a value replays it to a new subscriber, so skip(1) drops
        // that replay and the list starts empty. For example, a width subject holding 2f gives an
        // empty list until its next onNext.
        activity.getRouter().getSubjectByKey(key).skip(activity.getRouter().getSubjectByKey(key).hasValue() ? 1 : 0).subscribe(values::add);
        return values;
    }

    private static int background(View view) {
        // Robolectric records the drawable resource a background was created from, so the result
        // can be compared with R.drawable ids to tell which press state is applied.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int image(GroupClassActivity activity, int id) {
        // Casts the view to ImageView and reads the resource id its current drawable came from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(GroupClassActivity activity, int id) {
        // performClick runs the click listener directly, without touch dispatch or a looper step.
        activity.findViewById(id).performClick();
    }

    @Test
    public void aSwatchPublishesItsColourAndStaysPressed() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        List<Object> colours = collect(teacher, EventKey.DrawColorChange);
        // The swatch views exist only once the colour popup is open; before that, findViewById
        // returns null.
        click(teacher, R.id.toolbar_color);
        click(teacher, R.id.window_color_panel_red_1);
        // A pick publishes two values: the swatch's drawable id, then its ARGB colour as a signed
        // decimal string, so 0xFFF5222D becomes "-712147".
        assertEquals(List.of(R.drawable.ic_color_panel_red_1_unpress, String.valueOf(0xFFF5222D)), colours);
        assertEquals(R.drawable.ic_color_panel_red_1_press, background(teacher.findViewById(R.id.window_color_panel_red_1_image)));

        click(teacher, R.id.window_color_panel_grey);
        // subList(2, 4) is the grey pick's pair; the grey swatch reports a drawable id with no
        // unpress suffix.
        assertEquals(List.of(R.drawable.ic_color_panel_grey, String.valueOf(0xFF9E9E9E)), colours.subList(2, 4));
        // Picking grey returns red to its unpressed background, so only one swatch shows as
        // pressed.
        assertEquals(R.drawable.ic_color_panel_red_1_unpress, background(teacher.findViewById(R.id.window_color_panel_red_1_image)));
        click(teacher, R.id.window_color_panel_grey);
        assertEquals(R.drawable.ic_color_panel_grey_press, background(teacher.findViewById(R.id.window_color_panel_grey_image)));
        // A repeat click on the chosen swatch is not suppressed: three clicks give three pairs,
        // six values in all.
        assertEquals(6, colours.size());
    }

    @Test
    public void pencilAndMarkerWidths() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        List<Object> modes = collect(teacher, EventKey.DrawLineModeEnable);
        List<Object> widths = collect(teacher, EventKey.DrawWidthChange);
        click(teacher, R.id.toolbar_pencil);
        // In this popup, width button 3 gives the pencil a width of 6f.
        click(teacher, R.id.window_draw_width_3);
        assertTrue(teacher.findViewById(R.id.window_draw_width_3_image).isSelected());
        click(teacher, R.id.toolbar_marker);
        click(teacher, R.id.window_draw_width_4);
        // Each brush publishes its line mode once, on its toolbar click.
        assertEquals(List.of(DrawLineMode.Pencil, DrawLineMode.Marker), modes);
        // Each brush tells the width it has, then the one picked; each keeps its own.
        assertEquals(List.of(2f, 6f, 8f, 24f), widths);
        assertTrue(teacher.findViewById(R.id.toolbar_marker).isSelected());
        // ClearToolbarWindow closes the open popup. Reopening the pencil then reports the 6f it
        // kept, and the new popup marks width 3 again.
        teacher.getRouter().getSubjectByKey(EventKey.ClearToolbarWindow).onNext(true);
        click(teacher, R.id.toolbar_pencil);
        assertEquals(6f, widths.get(4));
        assertTrue(teacher.findViewById(R.id.window_draw_width_3_image).isSelected());
    }

    @Test
    public void aShapeKindAndADottedLine() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        List<Object> shapes = collect(teacher, EventKey.GraphDrawEnable);
        List<Object> widths = collect(teacher, EventKey.CustomGraphWidthChange);
        click(teacher, R.id.toolbar_graph);
        click(teacher, R.id.window_graph_menu_oval);
        // Choosing a dotted line publishes 0f on CustomGraphWidthChange and leaves every width
        // button unpressed, as the tiny one shows.
        click(teacher, R.id.window_graph_dotted);
        assertEquals(List.of(LPConstants.ShapeType.Oval), shapes);
        assertEquals(List.of(0f), widths);
        assertEquals(R.drawable.ic_graph_oval_press, image(teacher, R.id.window_graph_menu_oval_image));
        assertEquals(R.drawable.ic_graph_line_unpress, image(teacher, R.id.window_graph_menu_line_image));
        assertEquals(R.drawable.iv_group_dotted_select, image(teacher, R.id.window_graph_dotted_image));
        assertEquals(R.drawable.draw_width_1_unpress, image(teacher, R.id.window_graph_width_tiny_image));
        click(teacher, R.id.window_graph_width_medium);
        // Picking the medium width afterwards publishes 6f on the same subject.
        assertEquals(List.of(0f, 6f), widths);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTextWindowSendsTextAndADoubleTapOnATextEditsIt() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        List<Object> texts = collect(teacher, EventKey.DrawTextSend);
        List<Object> sizes = collect(teacher, EventKey.DrawTextSizeChange);
        click(teacher, R.id.toolbar_text);
        // DrawTextEnable keeps its latest value, so getValue shows the text tool is on without
        // collecting.
        assertEquals(true, teacher.getRouter().getSubjectByKey(EventKey.DrawTextEnable).getValue());
        click(teacher, R.id.window_text_size);
        click(teacher, R.id.window_text_size_24);
        // Text sizes are published as Integer values, not the Float values the brushes use.
        assertEquals(List.of(24), sizes);
        assertEquals("24", ((android.widget.TextView) teacher.findViewById(R.id.window_text_size_text)).getText().toString());

        EditText edit = teacher.findViewById(R.id.window_message_send_et);
        edit.setText("Hi");
        // Typing alone publishes a map whose afterText already holds the text, before anything is
        // sent.
        assertEquals("Hi", ((Map<Object, Object>) texts.get(0)).get("afterText"));
        click(teacher, R.id.window_message_send_btn);
        Map<String, String> sent = (Map<String, String>) texts.get(texts.size() - 1);
        assertEquals("Hi", sent.get("afterText"));
        // Sending publishes a last map whose end entry is the string "true", then clears the
        // field.
        assertEquals("true", sent.get("end"));
        assertEquals("", edit.getText().toString());

        teacher.getRouter().getSubjectByKey(EventKey.ClearToolbarWindow).onNext(true);
        // Clearing the toolbar window removes both the text window and its size popup from the
        // hierarchy.
        assertNull(teacher.findViewById(R.id.window_message_send_et));
        assertNull(teacher.findViewById(R.id.window_text_size_24));
        // The blackboard's double tap on a text shape gives its text to edit.
        teacher.getRouter().getSubjectByKey(EventKey.EditTextShape).onNext("Old");
        assertEquals("Old", ((EditText) teacher.findViewById(R.id.window_message_send_et)).getText().toString());
    }

    @Test
    public void thePictureSettingsScaleMoveAndEraseTheSelectedPicture() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        List<Object> scales = collect(teacher, EventKey.BitmapShapeScale);
        List<Object> layers = collect(teacher, EventKey.BitmapShapeLayerSwitch);
        List<Object> erases = collect(teacher, EventKey.BitmapShapeErase);
        // Publishing a selected bitmap shape opens the picture settings; the shape carries no
        // bitmap here.
        teacher.getRouter().getSubjectByKey(EventKey.BitmapShapeSelected).onNext(new BitmapShape(null, 0));
        SeekBar bar = teacher.findViewById(R.id.activity_bitmap_setting_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // Only the progress at the end of a drag is published: 80 at onStopTrackingTouch. The
        // later setProgress(30), made outside a drag, adds nothing.
        bar.setProgress(80);
        listener.onStopTrackingTouch(bar);
        bar.setProgress(30);
        assertEquals(List.of(80), scales);
        click(teacher, R.id.activity_bitmap_setting_up_layer);
        click(teacher, R.id.activity_bitmap_setting_down_layer);
        click(teacher, R.id.activity_bitmap_setting_to_top);
        click(teacher, R.id.activity_bitmap_setting_to_bottom);
        // The four layer buttons publish 0 to 3, in the order up, down, to top, to bottom.
        assertEquals(List.of(0, 1, 2, 3), layers);
        click(teacher, R.id.activity_bitmap_setting_clear);
        assertEquals(List.of(true), erases);
    }

    @Test
    public void eraserLaserAndTheTeachersButtons() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        List<Object> erases = collect(teacher, EventKey.EraseShape);
        List<Object> lasers = collect(teacher, EventKey.LaserDrawEnable);
        List<Object> courseware = collect(teacher, EventKey.CoursewareManageEnable);
        List<Object> toolbox = collect(teacher, EventKey.OpenToolbox);
        List<Object> select = collect(teacher, EventKey.SelectModeEnable);
        click(teacher, R.id.toolbar_eraser);
        click(teacher, R.id.toolbar_laser);
        click(teacher, R.id.toolbar_courseware);
        click(teacher, R.id.toolbar_teaching_aid);
        click(teacher, R.id.toolbar_select);
        // Each of these toolbar buttons publishes true exactly once for one click.
        assertEquals(List.of(true), erases);
        assertEquals(List.of(true), lasers);
        assertEquals(List.of(true), courseware);
        assertEquals(List.of(true), toolbox);
        assertEquals(List.of(true), select);
    }

    @Test
    public void aPictureFromTheToolbarIsUploadedAndPutOnTheBoard() throws Exception {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        List<Object> bitmaps = collect(teacher, EventKey.GraphBitmapEnable);
        File picture = new File(teacher.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 PNG in the cache directory serves as the picked picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(teacher, R.id.toolbar_image);
        // The image button starts an ACTION_GET_CONTENT picker for a result. receiveResult hands
        // back the file URI as though the user had picked it.
        ShadowActivity.IntentForResult picker = shadowOf(teacher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(teacher).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The upload finishes asynchronously, so the test polls until GraphBitmapEnable has
        // published its model.
        waitFor(() -> bitmaps.size() == 1);
        LPUploadDocModel model = (LPUploadDocModel) bitmaps.get(0);
        // The model carries the picture's size, 40 wide and 30 high.
        assertEquals(40, model.width);
        assertEquals(30, model.height);
        // The room server keeps the picture at that address.
        try (InputStream in = new URL(model.url).openStream()) {
            // The bytes served back match the file byte for byte, so the picture was not
            // re-encoded.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void draggingTheToolbarClosesAnOpenPopup() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        click(teacher, R.id.toolbar_color);
        assertNotNull(teacher.findViewById(R.id.window_color_panel_red_1));
        // The toolbar is the parent of its select button.
        View toolbar = (View) teacher.findViewById(R.id.toolbar_select).getParent();
        // It sits at the right edge of the teaching area.
        assertEquals(((View) toolbar.getParent()).getWidth(), toolbar.getRight());
        int left = toolbar.getLeft();
        // The finger moves from x 100 to 50, a drag of 50 px to the left, passing through 80.
        touch(toolbar, MotionEvent.ACTION_DOWN, 100, 5);
        touch(toolbar, MotionEvent.ACTION_MOVE, 80, 5);
        touch(toolbar, MotionEvent.ACTION_MOVE, 50, 5);
        touch(toolbar, MotionEvent.ACTION_UP, 50, 5);
        // The drag closed the open colour popup.
        assertNull(teacher.findViewById(R.id.window_color_panel_red_1));
        // The new left margin is the old layout left minus the 50 px dragged.
        assertEquals(left - 50, ((android.widget.FrameLayout.LayoutParams) toolbar.getLayoutParams()).leftMargin);
    }

    @Test
    public void aStudentHasTheToolbarWhileAllowedToDraw() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        View bar = (View) student.findViewById(R.id.toolbar_select).getParent();
        // A student's toolbar starts hidden, while the teacher's is shown.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, ((View) teacher.findViewById(R.id.toolbar_select).getParent()).getVisibility());
        // Drawing permission is granted through the teacher's speak queue and reaches the student
        // by way of the room server, hence the waitFor.
        teacher.getRouter().getLiveRoom().getSpeakQueueVM().requestStudentDrawingAuth("s1", true);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // Even with permission, the courseware button stays hidden for a student.
        assertEquals(View.GONE, student.findViewById(R.id.toolbar_courseware).getVisibility());
        click(student, R.id.toolbar_color);
        assertNotNull(student.findViewById(R.id.window_color_panel_red_1));
        teacher.getRouter().getLiveRoom().getSpeakQueueVM().requestStudentDrawingAuth("s1", false);
        waitFor(() -> bar.getVisibility() == View.GONE);
        // Revoking permission hides the bar and also closes the popup that was open.
        assertNull(student.findViewById(R.id.window_color_panel_red_1));
    }
}
