/*
 * Tests the toolbox's web browser across a teacher and two students sharing one room. The teacher
 * opens the browser from the menu toolbox, enters a URL and publishes it; each student's teaching
 * area then shows a browser window that loads that page, and the window goes away when the teacher
 * takes the page back or closes with confirmation. The helpers look up views under the teaching
 * area and send real touch events, then idle the main looper so posted work runs. Cross-activity
 * results are polled with waitFor.
 */
package com.baijiayun.groupclassui.window.toolbox;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The toolbox's browser of a teacher (t1) and two students (s1, s2) in room 1001. */
@RunWith(RobolectricTestRunner.class)
public class BrowserWindowTest extends LiveRoomFixture {

    static View area(GroupClassActivity activity) {
        // Windows are added inside the teaching area, so lookups are scoped to it.
        return activity.findViewById(R.id.activity_group_class_teaching_area);
    }

    /** A finger's tap on the view, as the user gives it. */
    static void tap(View view) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events are at (1, 1) inside the view, with zero times and no meta state; each
            // is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling runs the work the touch posted to the main looper, such as the click that follows
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The teacher opens the browser from the toolbox of the menu. */
    static View openBrowser(GroupClassActivity teacher) {
        teacher.findViewById(R.id.menu_toolbox).performClick();
        // The toolbox has to be laid out before its browser entry can be tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(area(teacher).findViewById(R.id.toolbox_browser));
        return area(teacher).findViewById(R.id.window_publish_browser_layout_publish);
    }

    private static String loaded(GroupClassActivity student) {
        View web = area(student).findViewById(R.id.window_publish_browser_web_view);
        // The WebView class from com.tencent.smtt wraps a system WebView reached through getView,
        // whose Robolectric shadow records the last URL loaded. The result is null when the
        // student has no browser window.
        return web == null ? null : shadowOf((android.webkit.WebView) ((WebView) web).getView()).getLastLoadedUrl();
    }

    @Test
    public void aPublishedPageOpensOnTheStudentsAndClosesWhenTakenBack() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity s1 = enterClassroom(1001, "s1", "Student");
        GroupClassActivity s2 = enterClassroom(1001, "s2", "Student");
        assertEquals(View.VISIBLE, openBrowser(teacher).getVisibility());
        ((EditText) area(teacher).findViewById(R.id.window_publish_browser_et_url)).setText("127.0.0.1:1/lesson");
        Button publish = area(teacher).findViewById(R.id.window_publish_browser_btn_publish);
        tap(publish);
        waitFor(() -> "https://127.0.0.1:1/lesson".equals(loaded(s1)) && "https://127.0.0.1:1/lesson".equals(loaded(s2)));
        // Once the page is published, the publish button changes its text.
        waitFor(() -> publish.getText().toString().equals("收回"));
        // Students get no search bar, only the page.
        assertEquals(View.GONE, area(s1).findViewById(R.id.window_publish_browser_layout_search).getVisibility());

        tap(publish);
        // Taking the page back removes the students' web views, so loaded returns null again.
        waitFor(() -> loaded(s1) == null && loaded(s2) == null);
        waitFor(() -> publish.getText().toString().equals("发布"));

        // Published again, the teacher's close asks first; confirming takes the page back too.
        tap(publish);
        waitFor(() -> loaded(s1) != null);
        tap(area(teacher).findViewById(R.id.window_titled_close));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the confirmation dialog is open, the teacher's window stays in place.
        assertNotNull(area(teacher).findViewById(R.id.window_publish_browser_web_view));
        dialog.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> area(teacher).findViewById(R.id.window_publish_browser_web_view) == null);
        waitFor(() -> loaded(s1) == null && loaded(s2) == null);
    }

    @Test
    public void anEmptyUrlIsNotPublished() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        openBrowser(teacher);
        ((EditText) area(teacher).findViewById(R.id.window_publish_browser_et_url)).setText("   ");
        tap(area(teacher).findViewById(R.id.window_publish_browser_btn_publish));
        tap(area(teacher).findViewById(R.id.window_publish_browser_iv_refresh));
        // A signal sent after the taps has reached the room: one sent by them would be before it.
        teacher.getRouter().getLiveRoom().requestBroadcastCache("after");
        waitFor(() -> server.signals.contains("broadcast_cache_req"));
        assertFalse(server.signals.contains("web_page_info"));
        // The web view exists but stays hidden, since nothing was loaded.
        assertEquals(View.GONE, area(teacher).findViewById(R.id.window_publish_browser_web_view).getVisibility());
    }
}
