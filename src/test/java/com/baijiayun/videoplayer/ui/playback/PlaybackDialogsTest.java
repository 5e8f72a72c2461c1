/*
 * Tests two playback dialogs. The chat picture dialog loads its image from a MockWebServer; the
 * tests check the request it sends, how it handles a long press before and after loading, and the
 * failure label it shows after it is dismissed. The answer-sheet fragment is built through
 * QuestionToolPresenter; the tests toggle options, submit, confirm, and let a short countdown run
 * out on the main looper. The close callback records true when the user confirms and false when
 * time runs out.
 */
package com.baijiayun.videoplayer.ui.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.playback.bean.models.LPAnswerSheetModel;
import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.playback.chat.preview.ChatPictureViewFragment;
import com.baijiayun.videoplayer.ui.playback.toolbox.answersheet.QuestionToolFragment;
import com.baijiayun.videoplayer.ui.playback.toolbox.answersheet.QuestionToolPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackDialogsTest {

    @Test
    public void pictureDialogShowsThePictureAndHandsItOverOnLongPress() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 40x30 PNG so the dialog gets a bitmap it can decode and show.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatPictureViewFragment dialog = ChatPictureViewFragment.newInstance(server.url("/chat/1.png").toString());
        AtomicReference<Bitmap> saved = new AtomicReference<>();
        dialog.setChatMsgCallback(saved::set);
        dialog.show(activity.getSupportFragmentManager(), "picture");
        waitFor(() -> dialog.getView() != null
                && ((ImageView) dialog.getView().findViewById(R.id.lp_dialog_big_picture_img)).getDrawable() != null);
        // The dialog does not fetch the bare URL; the path it requests carries the OSS
        // resize-to-fit query.
        assertTrue(server.takeRequest().getPath().contains("x-oss-process=image/resize,m_mfit"));
        // Once the drawable is set, the loading label is hidden.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.lp_dialog_big_picture_loading_label).getVisibility());

        // A long press on a loaded image passes its bitmap to the chat callback.
        dialog.getView().findViewById(R.id.lp_dialog_big_picture_img).performLongClick();
        assertNotNull(saved.get());
        server.shutdown();
    }

    @Test
    public void pictureDialogLoadingTakesNoLongPressAndFailsAfterItsDismissal() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 404 is held back for 1 s, so the load is still pending while the test long-presses
        // and dismisses.
        server.enqueue(new MockResponse().setResponseCode(404).setHeadersDelay(1, TimeUnit.SECONDS));
        server.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatPictureViewFragment dialog = ChatPictureViewFragment.newInstance(server.url("/chat/1.png").toString());
        AtomicReference<Bitmap> saved = new AtomicReference<>();
        dialog.setChatMsgCallback(saved::set);
        dialog.show(activity.getSupportFragmentManager(), "picture");
        waitFor(() -> dialog.getView() != null);
        // While the image is still loading, a long press passes nothing to the callback.
        dialog.getView().findViewById(R.id.lp_dialog_big_picture_img).performLongClick();
        assertNull(saved.get());
        // The label is captured before dismissal so it can still be read after the view is
        // detached.
        TextView label = dialog.getView().findViewById(R.id.lp_dialog_big_picture_loading_label);
        dialog.dismiss();
        // The failure text is set when the delayed 404 arrives, even though the dialog is already
        // gone.
        waitFor(() -> "图片加载失败".equals(label.getText().toString()));
        server.shutdown();
    }

    /**
     * Builds a sheet with a countdown in seconds and one option for each text, in the given order.
     */
    private static LPAnswerSheetModel sheet(int duration, String... options) {
        LPAnswerSheetModel model = new LPAnswerSheetModel();
        model.description = "选择正确答案";
        model.duration = duration;
        model.options = new ArrayList<>();
        for (String text : options) {
            LPAnswerSheetOptionModel option = new LPAnswerSheetOptionModel();
            option.text = text;
            model.options.add(option);
        }
        return model;
    }

    private static QuestionToolFragment show(FragmentActivity activity, LPAnswerSheetModel model, AtomicReference<Boolean> closed) {
        QuestionToolFragment fragment = new QuestionToolFragment();
        // The presenter is tied to the fragment at construction, and closed::set receives the
        // value it closes with.
        new QuestionToolPresenter(fragment, model, closed::set);
        // commitNow makes the fragment's view exist by the time show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void answerSheetTogglesOptionsSubmitsAndEndsWithItsCountdown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<Boolean> closed = new AtomicReference<>();
        QuestionToolFragment fragment = show(activity, sheet(30, "A", "B", "C", "D", "E"), closed);
        View view = fragment.getView();
        LinearLayout rows = view.findViewById(R.id.dialog_question_tool_options);
        // The five options are laid out in two rows.
        assertEquals(2, rows.getChildCount());
        TextView optionA = (TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        Button submit = view.findViewById(R.id.dialog_btn_submit);
        // A 30-second duration is shown as "00:30".
        assertEquals("00:30", ((TextView) view.findViewById(R.id.dialog_question_tool_countDown)).getText().toString());

        // Two clicks select option A and then deselect it, so the submit that follows has nothing
        // chosen and only toasts.
        optionA.performClick();
        optionA.performClick();
        submit.performClick();
        assertEquals("请选择选项", ShadowToast.getTextOfLatestToast());

        optionA.performClick();
        submit.performClick();
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // After a successful submit the button turns into a confirm button, and pressing it closes
        // the sheet with true.
        assertEquals("确定", submit.getText().toString());
        submit.performClick();
        assertEquals(Boolean.TRUE, closed.get());

        AtomicReference<Boolean> timedOut = new AtomicReference<>();
        show(activity, sheet(2, "A", "B"), timedOut);
        // After 1 s of a 2 s countdown nothing has been reported; by 3 s the sheet has closed
        // itself with false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, timedOut.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(timedOut.get());
    }
}
