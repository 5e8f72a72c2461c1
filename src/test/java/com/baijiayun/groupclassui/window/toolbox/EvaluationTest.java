/*
 * Checks the evaluation page that opens for students when a room with evaluation enabled ends its
 * class. The teacher starts and ends the class, and each student's activity then gets an
 * EvaDialogFragment under a fixed tag, loading a page from the room server. JavaScript calls made
 * before the page finishes loading wait until onPageFinished. The close button asks first, and
 * confirming removes only that student's fragment.
 */
package com.baijiayun.groupclassui.window.toolbox;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.window.toolbox.evaluation.EvaDialogFragment;
import com.baijiayun.livecore.ppt.LiveRoomFixture;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A room whose students evaluate the class when it ends: teacher t1, students s1 and s2 in room 1002. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest extends LiveRoomFixture {

    private static EvaDialogFragment evaluation(GroupClassActivity activity) {
        // Returns null while no evaluation is showing in that activity.
        return (EvaDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ToolboxOpener.EVALUATION);
    }

    @Test
    public void theClassEndOpensTheEvaluationPageWhoseCallsWaitForItAndWhoseCloseAsks() {
        // showEvaluation on room 1002 makes the end of its class open the evaluation.
        server.addRoom(1002, "Eva", "t1", "Teacher Li").showEvaluation = true;
        GroupClassActivity teacher = enterClassroom(1002, "t1", "Teacher");
        GroupClassActivity s1 = enterClassroom(1002, "s1", "Student");
        GroupClassActivity s2 = enterClassroom(1002, "s2", "Student");
        teacher.getRouter().getLiveRoom().requestClassStart();
        // The class is started first so that the end request has a class to end.
        teacher.getRouter().getLiveRoom().requestClassEnd();
        waitFor(() -> evaluation(s1) != null && evaluation(s1).getView() != null && evaluation(s2) != null);
        // The teacher's activity gets no evaluation.
        assertNull(evaluation(teacher));

        EvaDialogFragment fragment = evaluation(s1);
        android.webkit.WebView web = (android.webkit.WebView) ((WebView) fragment.getView().findViewById(R.id.web_view_eva)).getView();
        // server.host() is split at the colon to take its port, so the page address follows the
        // server's current port and carries the room and user numbers.
        String page = "http://127.0.0.1:" + server.host().split(":")[1] + "/evaluation?room_id=1002&user_number=s1";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        fragment.callJs("mark(5)");
        // Before the page finishes loading, callJs loads nothing; the call is queued.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, page, null);
        client.onPageFinished(web, page);
        // After onPageFinished, the queued call is loaded as a javascript: URL, and the progress
        // bar is hidden.
        assertEquals("javascript:mark(5)", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.pb_web_view_eva).getVisibility());

        // A load cancelled (-11) is no failure; another error shows the close button.
        View close = fragment.getView().findViewById(R.id.iv_eva_close);
        client.onReceivedError(web, -11, "cancelled", page);
        assertEquals(View.GONE, close.getVisibility());
        client.onReceivedError(web, -2, "host lookup", page);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        // Dismissing the question with its negative button leaves the evaluation dialog open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(fragment.getDialog().isShowing());
        close.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button removes s1's fragment and closes the question, while s2's evaluation
        // stays open.
        waitFor(() -> evaluation(s1) == null);
        assertFalse(ask.isShowing());
        assertTrue(((DialogFragment) evaluation(s2)).getDialog().isShowing());
    }
}
