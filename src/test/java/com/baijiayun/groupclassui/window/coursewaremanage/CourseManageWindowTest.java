/*
 * Drives the teacher's courseware manager window in GroupClassActivity under Robolectric, against
 * the room that LiveRoomFixture serves. The helpers open the window from its menu button and write
 * a file into the cache directory. They hand that file back as the ACTION_GET_CONTENT result, then
 * read the grids back by walking the row ViewGroups and their cells. Each test then checks what
 * reached the room: the deduplicated doc list, the doc view updates a second client receives, or
 * the document windows found in the teaching area through PPTWindowTest.area. Every asynchronous
 * effect is awaited with waitFor, not asserted right after the click that causes it.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static com.baijiayun.groupclassui.window.ppt.PPTWindowTest.area;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The courseware manager of GroupClassActivity on the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseManageWindowTest extends LiveRoomFixture {

    /**
     * The manager's layout exists only after the click has been handled, so the helper waits for
     * it. It returns the document grid, though callers look views up again by id.
     */
    private static View open(GroupClassActivity activity) {
        activity.findViewById(R.id.menu_courseware).performClick();
        waitFor(() -> activity.findViewById(R.id.window_courseware_document_layout) != null);
        return activity.findViewById(R.id.window_courseware_document_layout);
    }

    /**
     * Names ending in .png get a real 40x30 PNG, so the picture path receives a decodable image.
     * Every other name gets 20000 zero bytes, so a .txt and a .pdf differ only in their name.
     */
    private static File file(GroupClassActivity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[20000]);
        }
        return file;
    }

    /** Picks the file with the system's picker, opened by the button. */
    private static void pick(GroupClassActivity activity, int button, File file) {
        activity.findViewById(button).performClick();
        // Idling the main looper lets the click's activity start be recorded before it is read; if
        // nothing was started, the next call returns null and the test fails with a
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Returns the file's URI as the picker's result, which is how the activity receives the
        // chosen file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The names shown in the grid's cells. */
    private static List<String> names(GroupClassActivity activity, int grid) {
        // Non-ViewGroup children of the grid are skipped as rows. In each cell the last TextView
        // wins, and a cell with none is reported as "picture". For example, a row holding a
        // "Lesson" cell and an image-only cell yields ["Lesson", "picture"].
        List<String> names = new ArrayList<>();
        ViewGroup layout = activity.findViewById(grid);
        for (int row = 0; row < layout.getChildCount(); row++) {
            if (!(layout.getChildAt(row) instanceof ViewGroup)) continue;
            ViewGroup cells = (ViewGroup) layout.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                ViewGroup cell = (ViewGroup) cells.getChildAt(i);
                TextView name = null;
                for (int j = 0; j < cell.getChildCount(); j++) if (cell.getChildAt(j) instanceof TextView) name = (TextView) cell.getChildAt(j);
                names.add(name == null ? "picture" : name.getText().toString());
            }
        }
        return names;
    }

    /** The cell of a document uploading, the one with a progress bar. */
    private static ViewGroup uploadCell(GroupClassActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.window_courseware_document_layout);
        // Starts at child 1, skipping the grid's first child, and casts every later child to
        // ViewGroup. It returns null when the window is closed, which the reopen check relies on.
        for (int row = 1; layout != null && row < layout.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) layout.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                ViewGroup cell = (ViewGroup) cells.getChildAt(i);
                for (int j = 0; j < cell.getChildCount(); j++) if (cell.getChildAt(j) instanceof ProgressBar) return cell;
            }
        }
        return null;
    }

    private static View cell(GroupClassActivity activity, int grid, int index) {
        // Only cells of the grid's child 1 are reachable, so index counts within that one row.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(grid)).getChildAt(1)).getChildAt(index);
    }

    private static int badge(GroupClassActivity activity) {
        View cell = cell(activity, R.id.window_coursware_picture_layout, 0);
        // The cell's second child must be an ImageView. The Robolectric shadow reports which
        // drawable resource it was built from, so tests compare against R.drawable ids.
        return shadowOf(((android.widget.ImageView) ((ViewGroup) cell).getChildAt(1)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        // Advancing the main looper clock by 400 ms runs tasks the touch posted with a delay up to
        // that long before the test moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static List<String> docIds(GroupClassActivity activity) {
        List<String> ids = new ArrayList<>();
        // A docId already collected is skipped, so size() counts distinct documents, not list
        // entries.
        for (LPDocListViewModel.DocModel doc : activity.getRouter().getLiveRoom().getDocListVM().getDocList()) {
            if (!ids.contains(doc.docId)) ids.add(doc.docId);
        }
        return ids;
    }

    /** The documents' windows in the teaching area, back to front. */
    private static List<String> windows(GroupClassActivity activity) {
        List<String> ids = new ArrayList<>();
        ViewGroup area = area(activity);
        // Child order is drawing order, so the first id is the window at the back. Children
        // without an LPDocViewElementModel tag are ignored.
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i).getTag() instanceof LPDocViewElementModel) ids.add(((LPDocViewElementModel) area.getChildAt(i).getTag()).docId);
        }
        return ids;
    }

    @Test
    public void uploadsShowTheirProgressThenTheirCellAndATxtIsRefused() throws Exception {
        // Both clients join room 1001, so the student can show what the teacher's uploads did to
        // the room.
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        open(teacher);
        // The room starts with one document, "Lesson", before any upload.
        assertEquals(List.of("Lesson"), names(teacher, R.id.window_courseware_document_layout));
        pick(teacher, R.id.window_courseware_add_static_courseware, file(teacher, "notes.pdf"));
        // The upload's cell shows the bytes sent, then the room's conversion, until the document is in.
        waitFor(() -> uploadCell(teacher) != null);
        ViewGroup cell = uploadCell(teacher);
        ProgressBar progress = null;
        TextView label = null;
        // The same ProgressBar and TextView references are kept and read again after the upload
        // finishes, so the later asserts check this cell's views, not a new cell.
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof ProgressBar) progress = (ProgressBar) cell.getChildAt(i);
            if (cell.getChildAt(i) instanceof TextView) label = (TextView) cell.getChildAt(i);
        }
        assertEquals("上传中...", label.getText().toString());
        waitFor(() -> names(teacher, R.id.window_courseware_document_layout).contains("notes"));
        // Once "notes" is in the grid, the held label shows the conversion text and the bar stands
        // at 100.
        assertEquals("转码中..", label.getText().toString());
        assertEquals(100, progress.getProgress());
        assertFalse(names(teacher, R.id.window_courseware_document_layout).contains("上传中..."));

        // A PNG picked with the static button lands in the picture grid, not the document grid.
        pick(teacher, R.id.window_courseware_add_static_courseware, file(teacher, "photo.png"));
        waitFor(() -> names(teacher, R.id.window_coursware_picture_layout).contains("picture"));
        pick(teacher, R.id.window_courseware_add_anim_courseware, file(teacher, "slides.pptx"));
        waitFor(() -> names(teacher, R.id.window_courseware_document_layout).contains("slides"));
        // Uploads are appended after the room's existing document, in the order they finished.
        assertEquals(List.of("Lesson", "notes", "slides"), names(teacher, R.id.window_courseware_document_layout));
        // Each is in the room: the student's list has them too.
        waitFor(() -> docIds(student).size() == 5);

        // The static button refuses a .txt and the animated button refuses a .pdf; each refusal is
        // seen only as its toast.
        pick(teacher, R.id.window_courseware_add_static_courseware, file(teacher, "readme.txt"));
        waitFor(() -> "上传文件格式不支持".equals(ShadowToast.getTextOfLatestToast()));
        pick(teacher, R.id.window_courseware_add_anim_courseware, file(teacher, "notes.pdf"));
        waitFor(() -> "请上传ppt、pptx文件".equals(ShadowToast.getTextOfLatestToast()));

        // Closed, the room's list stays (D5); opened again, the last path is not uploaded again (D7).
        teacher.findViewById(R.id.window_courseware_close).performClick();
        waitFor(() -> teacher.findViewById(R.id.window_courseware_document_layout) == null);
        assertNull(teacher.findViewById(R.id.window_courseware_document_layout));
        // Closing the window leaves the room's document count at 5.
        assertEquals(5, docIds(teacher).size());
        open(teacher);
        // A second of idle time gives any repeated upload the chance to start, so the null check
        // below means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(uploadCell(teacher));
        assertEquals(5, docIds(teacher).size());
    }

    @Test
    public void multiSelectDeletesADocumentAndAPictureButNotAPictureInserted() throws Exception {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        open(teacher);
        // A copy-on-write list can be read by the test while the subscription adds to it.
        List<Object> inserted = new CopyOnWriteArrayList<>();
        teacher.getRouter().getSubjectByKey(EventKey.GraphBitmapEnable).subscribe(inserted::add);
        pick(teacher, R.id.window_courseware_add_static_courseware, file(teacher, "photo.png"));
        waitFor(() -> names(teacher, R.id.window_coursware_picture_layout).contains("picture"));
        // A tap puts the picture on the blackboard and does not choose it for deletion (D2).
        cell(teacher, R.id.window_coursware_picture_layout, 0).performClick();
        assertTrue(inserted.get(inserted.size() - 1) instanceof LPUploadDocModel);
        teacher.findViewById(R.id.window_courseware_multi_choice).performClick();
        // In multi-choice mode the document cell is chosen with a touch sequence; cell 0 is
        // "Lesson", whose id is d1.
        tap(cell(teacher, R.id.window_courseware_document_layout, 0));
        teacher.findViewById(R.id.window_courseware_delete).performClick();
        waitFor(() -> !docIds(teacher).contains("d1"));
        waitFor(() -> !names(teacher, R.id.window_courseware_document_layout).contains("Lesson"));
        // Only d1 is gone: the picture tapped earlier is still one of the two left.
        assertEquals(2, docIds(teacher).size());

        // A cancelled choice is forgotten, its badge too (D3); the picture chosen is deleted.
        teacher.findViewById(R.id.window_courseware_multi_choice).performClick();
        cell(teacher, R.id.window_coursware_picture_layout, 0).performClick();
        // Choosing the picture in multi-choice mode switches its badge to the selected drawable.
        assertEquals(R.drawable.courseware_icon_select, badge(teacher));
        teacher.findViewById(R.id.window_courseware_cancel).performClick();
        // Cancel brings the multi-choice button back.
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.window_courseware_multi_choice).getVisibility());
        teacher.findViewById(R.id.window_courseware_multi_choice).performClick();
        // Reopening multi-choice shows the picture unselected again.
        assertEquals(R.drawable.courseware_icon_unselect, badge(teacher));
        cell(teacher, R.id.window_coursware_picture_layout, 0).performClick();
        teacher.findViewById(R.id.window_courseware_delete).performClick();
        // Deleting the chosen picture leaves one document.
        waitFor(() -> docIds(teacher).size() == 1);
    }

    @Test
    public void theBoardsPicturesShowInARoomWithNoDocument() {
        // Room 1002 is created with no document, so only the board's picture can fill the picture
        // grid.
        server.addRoom(1002, "Art", "t1", "Teacher Li");
        GroupClassActivity teacher = enterClassroom(1002, "t1", "Teacher");
        LPUploadDocModel picture = new LPUploadDocModel();
        picture.url = "http://" + server.host() + "/doc/d1/1";
        // The picture is sent on GraphBitmapEnable before the manager is opened, so the grid must
        // take the board's existing pictures when it opens.
        teacher.getRouter().getSubjectByKey(EventKey.GraphBitmapEnable).onNext(picture);
        open(teacher);
        waitFor(() -> names(teacher, R.id.window_coursware_picture_layout).contains("picture"));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.window_coursware_picture_layout).getVisibility());
    }

    @Test
    public void aDocumentTappedIsAddedToTheRoomsDocView() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        List<LPDocViewUpdateModel> updates = new CopyOnWriteArrayList<>();
        // The student subscribes before the teacher taps, so the first update received is the one
        // the tap causes.
        student.getRouter().getLiveRoom().getObservableOfDocViewUpdate().subscribe(updates::add);
        open(teacher);
        tap(cell(teacher, R.id.window_courseware_document_layout, 0));
        waitFor(() -> !updates.isEmpty());
        LPDocViewUpdateModel update = updates.get(0);
        assertEquals("d1", update.docId);
        assertEquals("add", update.action);
        assertNotNull(update.all);
        assertEquals("d1", update.all.get(0).docId);
        // The element's width arrives as the string "0.33", while the height is parsed as a float
        // and compared within 0.001.
        assertEquals("0.33", update.all.get(0).width);
        // 480 / 640 * 0.66, not a whole-number division's 0 (D10).
        assertEquals(0.495f, Float.parseFloat(update.all.get(0).height), 0.001f);
    }

    @Test
    public void twoDocumentsOpenSideBySideAndATapBringsTheOneBehindToTheFront() {
        // A three-page "Second" document, d2, is added before anyone enters, so it is cell 1 after
        // "Lesson".
        server.addDocument(1001, "d2", "Second", 3, null);
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        open(teacher);
        tap(cell(teacher, R.id.window_courseware_document_layout, 0));
        // The teacher's manager adds to the doc view the server has sent back to her.
        waitFor(() -> windows(teacher).equals(List.of("d1")) && windows(student).equals(List.of("d1")));
        tap(cell(teacher, R.id.window_courseware_document_layout, 1));
        waitFor(() -> windows(teacher).equals(List.of("d1", "d2")) && windows(student).equals(List.of("d1", "d2")));
        // Window 0 of the teacher's area is the one at the back, d1; tapping it must reverse the
        // student's order.
        tap(area(teacher).getPPTWindows().get(0).getView());
        waitFor(() -> windows(student).equals(List.of("d2", "d1")));
    }

    @Test
    public void anH5CoursewareOpensBesideADocumentAndASecondIsRefused() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        // Two H5 courseware entries, h1 and h2, are added through a room request; they follow d1
        // in the document grid.
        for (String id : new String[]{"h1", "h2"}) {
            teacher.getRouter().getLiveRoom().sendJSCommonRoomRequest("{\"message_type\":\"h5_doc_add\",\"doc\":{\"id\":\"" + id
                    + "\",\"name\":\"" + id + "\",\"ext\":\".zip\",\"url\":\"http://127.0.0.1:1/h5/" + id + "\"}}");
        }
        // Waiting for h2, the later of the two, before opening the manager.
        waitFor(() -> teacher.getRouter().getLiveRoom().getH5CoursewareVM().getDocInfoByDocId("h2") != null);
        open(teacher);
        tap(cell(teacher, R.id.window_courseware_document_layout, 0));
        waitFor(() -> windows(teacher).equals(List.of("d1")));
        tap(cell(teacher, R.id.window_courseware_document_layout, 1));
        waitFor(() -> windows(teacher).equals(List.of("d1", "h1")));
        tap(cell(teacher, R.id.window_courseware_document_layout, 2));
        waitFor(() -> "教室内同时只能打开一个网页文档".equals(ShadowToast.getTextOfLatestToast()));
        // A second of idle time lets any late add from the refused tap show before the windows are
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("d1", "h1"), windows(teacher));
    }
}
