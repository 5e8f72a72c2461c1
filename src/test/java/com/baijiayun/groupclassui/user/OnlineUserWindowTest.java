/*
 * Exercises the users window, a ViewPager whose adapter exposes an OnlineUserWindow holding an
 * all-users fragment and a hands-up fragment. Students join either as bare LiveRoom sessions
 * through enter or as full activities through enterClassroom. Each test then acts on rows found by
 * their name label and waits for the header counts, which give the seated, not seated and
 * blacklist numbers as one string. openUsers must run before any row lookup, because the
 * fragments' views exist only once the pager is built. What the teacher does is checked on the
 * student's LiveRoom observables or recorder.
 */
package com.baijiayun.groupclassui.user;

import static com.baijiayun.groupclassui.global.GroupClassActivityTest.enterClassroom;
import static com.baijiayun.groupclassui.global.GroupClassActivityTest.text;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.viewpager.widget.ViewPager;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomTest;
import com.baijiayun.livecore.ppt.LiveRoomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The users window of a teacher (t1) and students in GroupClassActivity on room 1001. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUserWindowTest extends LiveRoomFixture {

    /** Opens the users window from the bottom menu. */
    private static OnlineUserWindow openUsers(GroupClassActivity activity) {
        activity.findViewById(R.id.menu_users).performClick();
        // The click builds the pager only later, so the lookup waits for it; the OnlineUserWindow
        // is then reached through the pager's adapter.
        waitFor(() -> activity.findViewById(R.id.online_user_pager) != null);
        OnlineUserWindow window = ((OnlineUserPagerAdapter) ((ViewPager) activity.findViewById(R.id.online_user_pager)).getAdapter()).window;
        // Both fragments must have views before the caller reads their lists or count labels.
        waitFor(() -> window.onlineUserListFragment.getView() != null && window.handsUpUserListFragment.getView() != null);
        return window;
    }

    private static String counts(OnlineUserWindow window) {
        View list = window.onlineUserListFragment.getView();
        // The three count labels are joined with single spaces, for example "上台 (1) 未上台 (3) 黑名单
        // (0)", so a test can compare the whole header at once.
        return text(list, R.id.interactive_class_online_up_text) + " " + text(list, R.id.interactive_class_online_down_text)
                + " " + text(list, R.id.tv_interactive_online_titsle);
    }

    /** The row of a list (or any of its children) that shows this name, once laid out. */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View name_ = list.getChildAt(i).findViewById(R.id.user_name_tv);
            // A row counts only when its name view is shown, so hidden rows are skipped; the first
            // visible match is returned.
            if (name_ != null && name_.isShown() && text(list.getChildAt(i), R.id.user_name_tv).equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static void clickInRow(ViewGroup list, String name, int id) {
        // The row is looked up again after the wait because the lambda cannot hand its result
        // back.
        waitFor(() -> row(list, name) != null);
        row(list, name).findViewById(id).performClick();
    }

    @Test
    public void theListsShowWhoIsOnASeatAndWhoIsNotByGroupWithTheirCounts() {
        // There are two coloured groups. s1 is in group 1, s2 is in group 2 and s3 is in no group.
        server.addGroup(1001, 1, "Red", "#FF0000");
        server.addGroup(1001, 2, "Blue", "#0000FF");
        enter("s1", LPConstants.LPUserType.Student, 1);
        enter("s2", LPConstants.LPUserType.Student, 2);
        enter("s3", LPConstants.LPUserType.Student);
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        OnlineUserWindow window = openUsers(teacher);
        // Only the teacher is seated; all three students are not seated, and the blacklist is
        // empty.
        waitFor(() -> counts(window).equals("上台 (1) 未上台 (3) 黑名单 (0)"));
        AllOnlineUserListFragment users = window.onlineUserListFragment;
        assertNotNull(row(users.activeListView, "User t1"));

        teacher.findViewById(R.id.interactive_class_un_active_user_button).performClick();
        assertEquals(View.GONE, users.activeListView.getVisibility());
        // The ungrouped first, open, then one header for each group with its name and colour.
        List<Integer> groups = new CopyOnWriteArrayList<>();
        users.onlineUserPresenter.getUnActiveGroupList().forEach(group -> groups.add(group.id));
        // Group id 0 holds the ungrouped users and comes before the real groups in id order.
        assertEquals(List.of(0, 1, 2), groups);
        waitFor(() -> row(users.unActiveListView, "User s3") != null);
        // Child 0 is the ungrouped header, child 1 is s3 under that open group, and child 2 is
        // therefore the Red header.
        View red = users.unActiveListView.getChildAt(2);
        assertEquals("Red", text(red, R.id.tv_group_name));
        // The "#FF0000" given to addGroup must come out as Color.RED on the group's colour view.
        assertEquals(Color.RED, ((CircleColorView) red.findViewById(R.id.view_group_color)).getColor());
        // The Red group starts collapsed, so s1 is not shown until group position 1 is expanded.
        assertNull(row(users.unActiveListView, "User s1"));
        users.unActiveListView.expandGroup(1);
        waitFor(() -> row(users.unActiveListView, "User s1") != null);
    }

    @Test
    public void moreUsersAreLoadedPastTheFirstTen() {
        // Eleven students, s01 to s11, enter; the wait below expects only ten of them among the
        // not seated at first.
        for (int i = 1; i <= 11; i++) enter(String.format("s%02d", i), LPConstants.LPUserType.Student);
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        OnlineUserWindow window = openUsers(teacher);
        AllOnlineUserListFragment users = window.onlineUserListFragment;
        waitFor(() -> counts(window).startsWith("上台 (1) 未上台 (10)"));

        teacher.findViewById(R.id.interactive_class_un_active_user_button).performClick();
        ExpandableListView list = users.unActiveListView;
        // The list is scrolled to its last item and an idle scroll state is then reported to a new
        // listener, which should load the next page of not-seated users.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        new UnActiveUserScrollListener(users).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> counts(window).startsWith("上台 (1) 未上台 (11)"));
        // Index 10 is the eleventh not-seated user, who exists only after the second page has
        // loaded.
        assertNotNull(users.onlineUserPresenter.getDownUser(10));
    }

    @Test
    public void theTeacherForbidsAndAllowsOneStudentsChat() {
        LiveRoom student = enter("s1", LPConstants.LPUserType.Student);
        List<Boolean> forbidden = new CopyOnWriteArrayList<>();
        // Every forbid state the student's room reports is recorded, so the lists below must match
        // exactly.
        student.getObservableOfIsSelfChatForbid().subscribe(forbidden::add);
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        OnlineUserWindow window = openUsers(teacher);
        teacher.findViewById(R.id.interactive_class_un_active_user_button).performClick();
        ExpandableListView list = window.onlineUserListFragment.unActiveListView;

        clickInRow(list, "User s1", R.id.no_chat_iv);
        // One click forbids chat: the student gets exactly one true, and the teacher's button
        // shows as selected.
        waitFor(() -> forbidden.equals(List.of(true)) && row(list, "User s1").findViewById(R.id.no_chat_iv).isSelected());
        clickInRow(list, "User s1", R.id.no_chat_iv);
        // A second click on the same button allows chat again, adding false and clearing the
        // selected state.
        waitFor(() -> forbidden.equals(List.of(true, false)) && !row(list, "User s1").findViewById(R.id.no_chat_iv).isSelected());
    }

    @Test
    public void aStudentKickedOutIsOnTheBlacklistUntilTakenBack() {
        LiveRoom student = enter("s1", LPConstants.LPUserType.Student);
        List<String> kickedBy = new CopyOnWriteArrayList<>();
        // Each kick-out delivers a name, which the test compares with the teacher's user name.
        student.getObservableOfKickOut().subscribe(kickedBy::add);
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        OnlineUserWindow window = openUsers(teacher);
        AllOnlineUserListFragment users = window.onlineUserListFragment;
        teacher.findViewById(R.id.interactive_class_un_active_user_button).performClick();

        clickInRow(users.unActiveListView, "User s1", R.id.kick_out_iv);
        // The kick moves s1 from the not-seated list to the blacklist, and the student's
        // observable reports "User t1".
        waitFor(() -> counts(window).equals("上台 (1) 未上台 (0) 黑名单 (1)") && kickedBy.equals(List.of("User t1")));
        // Kicked out, the student may not come back.
        LiveRoomTest.Launch again = new LiveRoomTest.Launch();
        // A new entry with the same user number is refused, and the error must carry code 403
        // while s1 is on the blacklist.
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 1001, "s1", "User s1", LPConstants.LPUserType.Student, null, "sign", again);
        waitFor(() -> again.error != null);
        assertEquals(403, again.error.getCode());

        teacher.findViewById(R.id.ll_interactive_class_blacklist).performClick();
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.tv_interactive_remove_all_blacklist).getVisibility());
        // The blacklist list is found inside the all-users fragment's view, and its row button
        // removes s1 from it.
        clickInRow(users.getView().findViewById(R.id.rlv_interactive_class_blacklist), "User s1", R.id.iv_remove_blocklist);
        waitFor(() -> counts(window).endsWith("黑名单 (0)"));
        // Once removed from the blacklist, s1 can enter again and counts as not seated.
        enter("s1", LPConstants.LPUserType.Student);
        waitFor(() -> counts(window).equals("上台 (1) 未上台 (1) 黑名单 (0)"));
    }

    @Test
    public void theTeacherPutsAStudentOnASeatAndTakesThemOff() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        // s1 enters as a full activity so that its recorder can show whether it publishes.
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        OnlineUserWindow window = openUsers(teacher);
        AllOnlineUserListFragment users = window.onlineUserListFragment;
        teacher.findViewById(R.id.interactive_class_un_active_user_button).performClick();

        // In the not-seated list this button seats the user. In the seated list the same button is
        // selected, and clicking it takes the user off the seat.
        clickInRow(users.unActiveListView, "User s1", R.id.up_video_window_iv);
        waitFor(() -> student.getRouter().getLiveRoom().getRecorder().isPublishing() && counts(window).startsWith("上台 (2) 未上台 (0)"));
        teacher.findViewById(R.id.interactive_class_active_user_button).performClick();
        waitFor(() -> row(users.activeListView, "User s1") != null);
        assertTrue(row(users.activeListView, "User s1").findViewById(R.id.up_video_window_iv).isSelected());
        clickInRow(users.activeListView, "User s1", R.id.up_video_window_iv);
        waitFor(() -> !student.getRouter().getLiveRoom().getRecorder().isPublishing() && counts(window).startsWith("上台 (1) 未上台 (1)"));
    }

    @Test
    public void aStudentRaisesAHandAndTheTeacherAgreesOrDisagrees() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        // The hands-up menu is hidden on the teacher's screen.
        assertEquals(View.GONE, teacher.findViewById(R.id.menu_hands_up).getVisibility());
        OnlineUserWindow window = openUsers(teacher);
        ViewGroup handsUp = window.handsUpUserListFragment.recyclerView;

        student.findViewById(R.id.menu_hands_up).performClick();
        clickInRow(handsUp, "User s1", R.id.agree_hand_up_iv);
        // Agreeing seats the student, who then publishes, and removes the request from the
        // hands-up list.
        waitFor(() -> student.getRouter().getLiveRoom().getRecorder().isPublishing() && handsUp.getChildCount() == 0);

        // false takes the student off the seat, so the second request starts from a student who
        // does not publish.
        teacher.getSeatContainer().upOrDownFromSeat(student.getRouter().getLiveRoom().getCurrentUser(), false);
        waitFor(() -> !student.getRouter().getLiveRoom().getRecorder().isPublishing());
        student.findViewById(R.id.menu_hands_up).performClick();
        clickInRow(handsUp, "User s1", R.id.disagree_hand_up_iv);
        waitFor(() -> handsUp.getChildCount() == 0);
        // Disagreeing removes the request without seating the student.
        assertFalse(student.getRouter().getLiveRoom().getRecorder().isPublishing());
    }

    @Test
    public void theTeacherForbidsRaisingHands() {
        GroupClassActivity teacher = enterClassroom(1001, "t1", "Teacher");
        GroupClassActivity student = enterClassroom(1001, "s1", "Student");
        OnlineUserWindow window = openUsers(teacher);
        View handsUp = window.handsUpUserListFragment.getView();

        handsUp.findViewById(R.id.interactive_btn_handUp).performClick();
        // The button's label switches to "取消禁止举手" once the teacher's forbid has gone through.
        waitFor(() -> text(handsUp, R.id.interactive_btn_handUp).equals("取消禁止举手"));
        assertEquals(View.VISIBLE, handsUp.findViewById(R.id.interactive_class_show_forbid_handsUp).getVisibility());
        waitFor(() -> student.getRouter().getLiveRoom().getForbidRaiseHandStatus());
        student.findViewById(R.id.menu_hands_up).performClick();
        assertEquals("老师已禁止举手", ShadowToast.getTextOfLatestToast());
        // While hands are forbidden, the student's tap only shows the toast, and no speak_apply
        // signal reaches the server.
        assertFalse(server.signals.contains("speak_apply"));

        handsUp.findViewById(R.id.interactive_btn_handUp).performClick();
        waitFor(() -> text(handsUp, R.id.interactive_btn_handUp).equals("禁止举手") && !student.getRouter().getLiveRoom().getForbidRaiseHandStatus());
        student.findViewById(R.id.menu_hands_up).performClick();
        // With hands allowed again, the student's tap brings exactly one request into the
        // teacher's hands-up list.
        waitFor(() -> window.handsUpUserListFragment.recyclerView.getChildCount() == 1);

        // A student's window has neither the hands-up tab nor the blacklist; its close takes it away.
        OnlineUserWindow own = openUsers(student);
        assertEquals(View.GONE, student.findViewById(R.id.online_user_tab_hands_up).getVisibility());
        assertEquals(View.GONE, student.findViewById(R.id.ll_interactive_class_blacklist).getVisibility());
        student.findViewById(R.id.online_user_close).performClick();
        assertNull(student.findViewById(R.id.online_user_pager));
        // Closing removes the pager from the student's screen and sets the all-users fragment's
        // presenter to null.
        assertNull(own.onlineUserListFragment.onlineUserPresenter);
    }
}
