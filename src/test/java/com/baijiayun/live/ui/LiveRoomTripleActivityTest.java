/*
 * Tests LiveRoomTripleActivity and also holds the static helpers that the other live UI tests
 * import. start builds either activity with room and user extras and waits until it has entered.
 * text, row and chatPad read its views, messages records what a LiveRoom receives in chat, and
 * send drives the open send dialog. Most tests pair a teacher LiveRoom, and sometimes a second
 * student, with the activity, act through the LiveRoom or by clicks, and poll the views or
 * recorded messages.
 */
package com.baijiayun.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.live.ui.chat.ChatPadFragment;
import com.baijiayun.live.ui.chat.MessageSentFragment;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.ppt.LiveRoomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** LiveRoomTripleActivity for student s1, and a teacher t1, on the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTripleActivityTest extends LiveRoomFixture {

    /** Starts the activity for the user in room 1001 and lets it enter. */
    public static <T extends FragmentActivity> T start(Class<T> activityClass, String number, String type) {
        // Every user enters room 1001, with the display name "User " plus the number; the single
        // activity is started with the same extra keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass)
                .putExtra(LiveRoomTripleActivity.EXTRA_ROOM_ID, 1001L)
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_NUMBER, number)
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_NAME, "User " + number)
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_TYPE, type)
                .putExtra(LiveRoomTripleActivity.EXTRA_SIGN, "sign");
        // setup takes the activity through create, start and resume.
        T activity = build(activityClass, intent).setup().get();
        // The triple activity's title id is used for that class and the single activity's id for
        // any other class.
        TextView title = activity.findViewById(activityClass == LiveRoomTripleActivity.class
                ? R.id.activity_live_room_triple_title : R.id.activity_live_room_single_title);
        // Entering completes later; a non-empty title is taken as the sign that the room has been
        // entered.
        waitFor(() -> title.getText().length() > 0);
        return activity;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ChatPadFragment chatPad(LiveRoomTripleActivity activity) {
        return (ChatPadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_live_room_triple_chat);
    }

    /** The chat pad's row showing the text, once shown; null once it is not. */
    static View row(LiveRoomTripleActivity activity, String text) {
        // Only attached children, meaning rows that are laid out, are scanned. A match uses
        // contains, so a row with a prefix such as "[en] " still matches its original text.
        RecyclerView list = activity.findViewById(R.id.fragment_chat_pad_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static List<IMessageModel> messages(LiveRoom room) {
        // A copy-on-write list lets waitFor iterate it while the subscription appends, without a
        // ConcurrentModificationException.
        List<IMessageModel> messages = new CopyOnWriteArrayList<>();
        room.getChatVM().getObservableOfReceiveMessage().subscribe(messages::add);
        return messages;
    }

    static boolean has(List<IMessageModel> messages, String content) {
        // Content must match exactly, not as a substring.
        return messages.stream().anyMatch(message -> message.getContent().equals(content));
    }

    /** Types the text into the open send dialog and sends it. */
    static void send(LiveRoomTripleActivity activity, String text) {
        // requireView throws unless the dialog is added, so callers first wait for isAdded.
        View dialog = activity.getMessageSentFragment().requireView();
        ((EditText) dialog.findViewById(R.id.fragment_message_send_input)).setText(text);
        dialog.findViewById(R.id.fragment_message_send_button).performClick();
        // Sending closes the dialog; waiting for it to go means the next open starts a new dialog.
        waitFor(() -> !activity.getMessageSentFragment().isAdded());
    }

    @Test
    public void teachersAnnouncementShows() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");
        // The announcement changes after the student has already entered.
        teacher.changeRoomAnnouncement("Notice", "Test on Friday");
        waitFor(() -> text(activity, R.id.activity_live_room_triple_announcement).equals("Test on Friday"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_live_room_triple_announcement).getVisibility());
    }

    @Test
    public void standingAnnouncementShowsOnEntry() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        teacher.changeRoomAnnouncement("Notice", "Test on Friday");
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");
        waitFor(() -> text(activity, R.id.activity_live_room_triple_announcement).equals("Test on Friday"));
        // An empty announcement hides the view.
        teacher.changeRoomAnnouncement("Notice", "");
        waitFor(() -> activity.findViewById(R.id.activity_live_room_triple_announcement).getVisibility() == View.GONE);
    }

    @Test
    public void questionSentShowsInList() {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");
        activity.findViewById(R.id.activity_live_room_triple_qa_button).performClick();
        // The question panel opens at once on click, with no wait.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_live_room_triple_qa).getVisibility());
        ((EditText) activity.findViewById(R.id.activity_live_room_triple_qa_input)).setText("Why is the sky blue?");
        activity.findViewById(R.id.activity_live_room_triple_qa_send).performClick();
        // The question list shows the sender's display name, a colon and the question.
        waitFor(() -> text(activity, R.id.activity_live_room_triple_qa_list).equals("User s1: Why is the sky blue?"));
    }

    @Test
    public void sendDialogReachesEveryoneOrOnlyThePrivateChatUser() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoom other = enter("s2", LPConstants.LPUserType.Student);
        List<IMessageModel> teacherGot = messages(teacher), otherGot = messages(other);
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");

        activity.findViewById(R.id.fragment_chat_pad_send).performClick();
        waitFor(() -> activity.getMessageSentFragment().isAdded());
        // A dialog opened from the send button addresses everyone by default ("发给所有人").
        assertEquals("发给所有人", ((TextView) activity.getMessageSentFragment().requireView().findViewById(R.id.fragment_message_send_to)).getText().toString());
        send(activity, "Hello all");
        // Both the teacher and the other student receive the public message.
        waitFor(() -> has(teacherGot, "Hello all") && has(otherGot, "Hello all"));

        // A tap on the teacher's message chooses the teacher for a private chat.
        teacher.getChatVM().sendMessage("Ask me");
        waitFor(() -> row(activity, "Ask me") != null);
        View row = row(activity, "Ask me");
        // A down and an up at the same point make a tap on the teacher's row.
        touch(row, MotionEvent.ACTION_DOWN, 5, 5);
        touch(row, MotionEvent.ACTION_UP, 5, 5);
        waitFor(() -> activity.getMessageSentFragment().isAdded());
        // The dialog now addresses a private chat with the teacher's display name.
        assertEquals("私聊 User t1", ((TextView) activity.getMessageSentFragment().requireView().findViewById(R.id.fragment_message_send_to)).getText().toString());
        send(activity, "Just for you");
        waitFor(() -> has(teacherGot, "Just for you"));
        // The newest message the teacher received is addressed to t1.
        assertEquals("t1", teacherGot.get(teacherGot.size() - 1).getToUser().getNumber());

        // The next open is to everyone again; s2 gets that message but never the private one.
        activity.findViewById(R.id.fragment_chat_pad_send).performClick();
        waitFor(() -> activity.getMessageSentFragment().isAdded());
        send(activity, "Bye all");
        waitFor(() -> has(otherGot, "Bye all"));
        // Checked only after "Bye all", which was sent later, has arrived at s2.
        assertFalse(has(otherGot, "Just for you"));
    }

    @Test
    public void revokedMessageLeavesChatPad() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        List<IMessageModel> teacherGot = messages(teacher);
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");
        teacher.getChatVM().sendMessage("Wrong answer");
        teacher.getChatVM().sendMessage("Right answer");
        // Waiting for the teacher's own two messages supplies the id needed to revoke the first
        // one.
        waitFor(() -> row(activity, "Right answer") != null && teacherGot.size() == 2);
        teacher.getChatVM().requestMsgRevoke(teacherGot.get(0).getId(), teacher.getCurrentUser().getUserId());
        // The revoked message's row leaves the pad.
        waitFor(() -> row(activity, "Wrong answer") == null);
        assertEquals(1, chatPad(activity).getChatViewModel().getChatMessageFilterList().size());
        // Both the filtered list and the new-message count fall from 2 to 1.
        assertEquals(1, chatPad(activity).getChatViewModel().getReceivedNewMsgNum());
    }

    @Test
    public void selfForbiddenFollowsTeacher() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");
        // A nonzero duration forbids the student; the zero below lifts it.
        teacher.forbidChat(activity.getRouterViewModel().getLiveRoom().getCurrentUser(), 60);
        waitFor(() -> chatPad(activity).getChatViewModel().isSelfForbidden());
        teacher.forbidChat(activity.getRouterViewModel().getLiveRoom().getCurrentUser(), 0);
        waitFor(() -> !chatPad(activity).getChatViewModel().isSelfForbidden());
    }

    @Test
    public void longPressTranslatesChineseToEnglish() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");
        teacher.getChatVM().sendMessage("你好同学");
        waitFor(() -> row(activity, "你好同学") != null);
        View row = row(activity, "你好同学");
        touch(row, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding for one second between down and up makes the touch a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(row, MotionEvent.ACTION_UP, 5, 5);
        // The translated row shows "[en] " before the text, and the server must have received the
        // translate request.
        waitFor(() -> row(activity, "[en] 你好同学") != null);
        assertTrue(server.signals.contains("message_translate_req"));
    }
}
