/*
 * Drives a teacher's and a student's classroom activity, both entered into room 1001 in one
 * Robolectric process, through the chat window and checks what each side's message list shows. The
 * helpers open the chat, type and send, and read each bound row into a "name time text" string.
 * They also pick items from the long-press menus. Tests pair these steps with the inherited
 * waitFor on a condition, so a message's trip through the server lands in both adapters before any
 * assertion. The fixture's server.signals and server.imageRequests let tests check what reached
 * the server as well as what the screen shows.
 */
package com.baijiayun.groupclassui.chat;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static com.baijiayun.groupclassui.global.GroupClassActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.widget.ChatMessageView;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.ppt.LiveRoomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import com.baijiayun.groupclassui.chat.utils.CenterImageSpan;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chat window of GroupClassActivity, a teacher and a student on the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest extends LiveRoomFixture {

    /** Opens the chat with the bottom menu's button; gives its message list. */
    private static RecyclerView openChat(GroupClassActivity activity) {
        // The list is looked up only after the click and the wait, as the chat window's views may
        // not be in the hierarchy before it opens.
        activity.findViewById(R.id.menu_chat).performClick();
        waitFor(() -> activity.findViewById(R.id.chat_rv) != null);
        // Reopening after a close gives back the same RecyclerView, which joinAndLeaveRows relies
        // on with assertSame.
        return activity.findViewById(R.id.chat_rv);
    }

    /** Each row shown: name, time and text, or the join or leave line with its time. */
    private static List<String> rows(RecyclerView list) {
        // Advances the main looper by 500 ms so that pending binds and layout run; rows are read
        // from attached children only, so an item not yet laid out would be missed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> rows = new ArrayList<>();
        // Only attached child views are walked, not adapter positions, so the tests keep their
        // lists short enough to fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A join or leave row is told apart by its user_name_tv; message rows carry
            // chat_user_tv instead.
            if (row.findViewById(R.id.user_name_tv) != null) {
                rows.add(text(row, R.id.user_name_tv) + " " + text(row, R.id.user_in_time));
            } else {
                // A text row holds a ChatMessageView; otherwise the row is "emoji" if it has
                // item_chat_emoji and "image" if not, giving for example "User s1 10:05 emoji".
                ChatMessageView message = row.findViewById(R.id.chat_message_view);
                rows.add(text(row, R.id.chat_user_tv) + " " + text(row, R.id.chat_time_tv)
                        + (message != null ? " " + message.getTextView().getText() : row.findViewById(R.id.item_chat_emoji) != null ? " emoji" : " image"));
            }
        }
        return rows;
    }

    /**
     * Sets the input and presses send without waiting; callers wait on the lists. With an empty
     * input the same button opens the image picker instead.
     */
    private static void send(GroupClassActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.chat_editText)).setText(text);
        activity.findViewById(R.id.text_send_iv).performClick();
    }

    /** The minute now, as the rows show it: taken next to the step that stamps a row, as the minute may turn in a wait. */
    private static String now() {
        // Formatted with the default locale and time zone, like the rows it is compared with.
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
    }

    /** The minute a row stamped on its arrival shows: the one before its step, or the one after if the minute turned in the wait. */
    private static String stamped(String row, String before) {
        // Worked case: before is "10:59" and the row ends in "11:00", so the row's minute turned
        // during the wait and now() gives "11:00"; a row ending in "10:59" gives "10:59".
        return row.endsWith(before) ? before : now();
    }

    /**
     * Idles first so the holder is bound; findViewHolderForAdapterPosition returns null for a
     * position that is not laid out.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Down and up at (10, 200) with one second of looper time between them, long enough for the
     * view's long-press to fire; the y of 200 is what the menu-position check compares against.
     */
    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, 10, 200);
    }

    /** Picks the text message's menu item of this title, by a long press on it. */
    private static void textMenu(View row, String title) {
        ((ChatMessageView) row.findViewById(R.id.chat_message_view)).getTextView().performLongClick();
        // The popup the long click just created is the latest one Robolectric recorded.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Invokes the menu's click listener directly with the matching item; titles must match
            // exactly, and a title not found picks nothing.
            if (menu.getMenu().getItem(i).getTitle().equals(title)) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        }
    }

    private static String clipboard(Context context) {
        // Reads the first item of the primary clip; this throws if nothing has been copied.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Sends a text with one box name and a lone box name, checks both rows on both sides and the
     * emoji's picture, and then the emoji panel's insert.
     */
    @Test
    public void textAndAnEmojiByItsBoxNameReachTheOtherWithNameAndTime() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        RecyclerView teacherList = openChat(teacher);
        RecyclerView studentList = openChat(student);
        // Both users are in the room, so the teacher's header counts two.
        assertEquals("聊天（2 人在线）", text(teacher.findViewById(android.R.id.content), R.id.chat_user_count_tv));
        // Taken before the sends, as both rows are stamped on arrival.
        String time = now();
        send(student, "hello[微笑]");
        // The box name with spaces around it arrives as an emoji row, not text, so surrounding
        // whitespace does not keep it a text message.
        send(student, " [微笑] ");
        waitFor(() -> teacherList.getAdapter().getItemCount() == 2 && studentList.getAdapter().getItemCount() == 2);
        // The name is "User s1" because the intent helper builds EXTRA_NAME as "User " plus the
        // user number.
        assertEquals(List.of("User s1 " + time + " hello[微笑]", "User s1 " + time + " emoji"), rows(teacherList));
        // The sender's own list shows its messages in the same form as the receiver's.
        assertEquals(rows(teacherList), rows(studentList));
        // The box name in the text became the expression's picture; the emoji message shows it alone.
        CharSequence shown = ((ChatMessageView) row(teacherList, 0).findViewById(R.id.chat_message_view)).getTextView().getText();
        // One box name in the text gives exactly one CenterImageSpan.
        assertEquals(1, ((android.text.Spanned) shown).getSpans(0, shown.length(), CenterImageSpan.class).length);
        ImageView emoji = row(teacherList, 1).findViewById(R.id.item_chat_emoji);
        // The emoji picture loads after the row binds, so the check waits for a bitmap drawable.
        waitFor(() -> emoji.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(server.imageRequests.stream().anyMatch(request -> request.endsWith("/emoji/smile")));
        // The emoji panel appends a picked box name to the input.
        student.findViewById(R.id.dialog_message_emoji).performClick();
        // The panel must be both visible and filled before its buttons can be searched.
        waitFor(() -> student.findViewById(R.id.dialog_message_send_emoji).getVisibility() == View.VISIBLE
                && ((ViewGroup) student.findViewById(R.id.dialog_message_send_emoji)).getChildCount() > 0);
        ArrayList<View> found = new ArrayList<>();
        // Emoji buttons are found by a content description equal to their box name.
        student.findViewById(R.id.dialog_message_send_emoji).findViewsWithText(found, "[赞]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // The input was empty, so after the append it holds just the picked box name.
        assertEquals("[赞]", ((EditText) student.findViewById(R.id.chat_editText)).getText().toString());
    }

    /**
     * Picks a 40 by 30 PNG through the system picker, sees it reach both lists, and taps it on the
     * teacher's side to open it full screen.
     */
    @Test
    public void anImagePickedIsUploadedAndShownToTheOtherWhoOpensItFullScreen() throws Exception {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        RecyclerView teacherList = openChat(teacher);
        RecyclerView studentList = openChat(student);
        File picture = new File(student.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real PNG into the student's cache so the upload and both image loads have a
            // file to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty input makes the send button open the system picker.
        student.findViewById(R.id.text_send_iv).performClick();
        // Robolectric records the picker started for result; receiveResult hands back the file's
        // Uri as if the user had picked it.
        ShadowActivity.IntentForResult picker = shadowOf(student).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(student).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The student's own row, the local picture while it uploads, gives way to the picture sent.
        waitFor(() -> teacherList.getAdapter().getItemCount() == 1 && studentList.getAdapter().getItemCount() == 1);
        ImageView image = row(teacherList, 0).findViewById(R.id.img_msg_iv);
        waitFor(() -> image.getDrawable() != null);
        // Width 40 shows the bitmap shown is the picked picture at full size.
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Counted before the tap, so the full-screen view is the child appended at this index.
        int children = ((ViewGroup) teacher.findViewById(R.id.activity_group_class_container)).getChildCount();
        // A down and an up at the same point with no time between them make a tap.
        touch(image, MotionEvent.ACTION_DOWN, 5, 5);
        touch(image, MotionEvent.ACTION_UP, 5, 5);
        ImageView full = (ImageView) ((ViewGroup) teacher.findViewById(R.id.activity_group_class_container)).getChildAt(children);
        waitFor(() -> full.getDrawable() != null);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
    }

    @Test
    public void aChatOpenedLaterShowsTheMessagesSentSinceEntering() {
        // The teacher sends before the student has opened the chat; the student's list still gets
        // the message when it opens.
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        openChat(teacher);
        String time = now();
        send(teacher, "hello");
        RecyclerView studentList = openChat(student);
        waitFor(() -> studentList.getAdapter().getItemCount() == 1);
        assertEquals(List.of("User t1 " + time + " hello"), rows(studentList));
    }

    @Test
    public void aStudentForbiddenAloneIsNotHeard() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        RecyclerView teacherList = openChat(teacher);
        openChat(student);
        // The teacher forbids only this student, with 60 as the duration argument.
        teacher.getRouter().getLiveRoom().forbidChat(student.getRouter().getLiveRoom().getCurrentUser(), 60);
        waitFor(() -> server.signals.contains("forbid_chat"));
        send(student, "hello");
        // The student's send still reaches the server as a message_send signal.
        waitFor(() -> server.signals.contains("message_send"));
        // Taken just before the teacher's send, which stamps the only row expected.
        String time = now();
        send(teacher, "hi");
        waitFor(() -> teacherList.getAdapter().getItemCount() > 0);
        // Only the teacher's message is listed, so the forbidden student's message is not shown to
        // the teacher.
        assertEquals(List.of("User t1 " + time + " hi"), rows(teacherList));
    }

    @Test
    public void joinAndLeaveRows() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        RecyclerView list = openChat(teacher);
        // in and out are taken before the steps that stamp the two rows; stamped() accepts either
        // the minute before or a turned minute.
        String in = now();
        // A bare LiveRoom client with no activity, entered as a student numbered s2.
        LiveRoom student = enter("s2", LPConstants.LPUserType.Student);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        String out = now();
        student.quitRoom();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<String> rows = rows(list);
        assertEquals(List.of("User s2 进入了教室 " + stamped(rows.get(0), in), "User s2 离开了教室 " + stamped(rows.get(1), out)), rows);
        // The close button closes the window; the chat button opens it again with its messages.
        teacher.findViewById(R.id.chat_close_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isShown is false once the window or one of its ancestors is hidden.
        assertFalse(list.isShown());
        // Reopening returns the same list instance, and its two rows are still there.
        assertSame(list, openChat(teacher));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isShown());
        assertEquals(2, rows(list).size());
    }

    @Test
    public void longPressRecallsDeletesAndCopies() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        RecyclerView teacherList = openChat(teacher);
        RecyclerView studentList = openChat(student);
        send(student, "hello");
        send(student, "[微笑]");
        waitFor(() -> teacherList.getAdapter().getItemCount() == 2 && studentList.getAdapter().getItemCount() == 2);
        // The teacher copies the student's text and deletes the emoji through its menu, which opens above the finger.
        textMenu(row(teacherList, 0), "复制");
        assertEquals("hello", clipboard(teacher));
        // Emoji rows open a PopupWindow list instead of the PopupMenu that text rows use.
        longPress(row(teacherList, 1).findViewById(R.id.item_chat_emoji));
        PopupWindow menu = shadowOf(teacher.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        assertEquals(List.of("删除", "复制"), List.of(items.getAdapter().getItem(0), items.getAdapter().getItem(1)));
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
        // The finger was at y 200; a window top above 150 places the menu above the touch point.
        assertTrue(at.y < 200 - 50);
        // Position 0 is the delete item, as the list order above shows.
        items.performItemClick(null, 0, 0);
        // The deletion removes the emoji row from both users' lists.
        waitFor(() -> teacherList.getAdapter().getItemCount() == 1 && studentList.getAdapter().getItemCount() == 1);
        // The student recalls the own text: gone for both.
        textMenu(row(studentList, 0), "撤回");
        waitFor(() -> teacherList.getAdapter().getItemCount() == 0 && studentList.getAdapter().getItemCount() == 0);
    }

    @Test
    public void forbidAllChatLocksTheStudentsInput() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        openChat(teacher);
        openChat(student);
        // The forbid-all box is hidden for a student.
        assertEquals(View.GONE, student.findViewById(R.id.chat_forbidden_cb).getVisibility());
        View box = teacher.findViewById(R.id.chat_forbidden_cb);
        // Marks the box pressed, as a user's touch would, before clicking it.
        box.setPressed(true);
        box.performClick();
        EditText input = student.findViewById(R.id.chat_editText);
        // The teacher's box shows the room's state once the server has sent it back to her too.
        waitFor(() -> input.getInputType() == InputType.TYPE_NULL && ((TextView) box).getText().toString().equals("已全体禁言"));
        assertEquals("已全体禁言", input.getHint().toString());
        assertFalse(student.findViewById(R.id.text_send_iv).isClickable());
        // A second click lifts the forbid, and the input's text type and the send button come
        // back.
        box.performClick();
        waitFor(() -> input.getInputType() == InputType.TYPE_CLASS_TEXT);
        assertTrue(student.findViewById(R.id.text_send_iv).isClickable());
    }

    @Test
    public void aTranslationRequestComesBack() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        RecyclerView list = openChat(teacher);
        // The message mixes text with a box name.
        send(teacher, "你好[微笑]");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        textMenu(row(list, 0), "翻译");
        ChatMessageView message = row(list, 0).findViewById(R.id.chat_message_view);
        // The translation appears in the ChatMessageView's second child; the expected text holds
        // no box name, so the emoji part is not in what comes back.
        waitFor(() -> ((TextView) message.getChildAt(1)).getText().toString().equals("[en] 你好"));
        assertTrue(server.signals.contains("message_translate_req"));
    }

    @Test
    public void harmlessMistakesABlankMessageIsNotSentAndLongTextIsCut() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        RecyclerView list = openChat(teacher);
        // A blank message sent with the button.
        send(teacher, "   ");
        EditText input = teacher.findViewById(R.id.chat_editText);
        input.setText("  ");
        // A blank message sent with the keyboard's send action.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time passes with no message_send signal, so neither blank was sent.
        assertFalse(server.signals.contains("message_send"));
        input.setText("a".repeat(150));
        // 150 characters set at once are cut to 140.
        assertEquals(140, input.length());
        input.append("b");
        // Once the input is at 140, an appended character is dropped, and a toast states the
        // limit.
        assertEquals("a".repeat(140), input.getText().toString());
        assertEquals("最多输入 140 个字", ShadowToast.getTextOfLatestToast());
        // An empty message from another client still shows.
        LiveRoom other = enter("s2", LPConstants.LPUserType.Student);
        String time = now();
        other.getChatVM().sendMessage("");
        // Two rows: s2's join row first, then the empty message.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The empty text leaves the row ending in the space after the time.
        assertEquals("User s2 " + time + " ", rows(list).get(1));
    }
}
