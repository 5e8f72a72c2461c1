/*
 * Checks how LiveRoomSingleActivity reacts to a teacher's actions. The teacher is a LiveRoom
 * entered through the fixture, and the student is an activity started with
 * LiveRoomTripleActivityTest.start. Each test has the teacher send an award, a media-control
 * request or a broadcast, then polls the student's views, toasts or LiveData until they show the
 * result. The last test also starts a triple activity to check that the send dialog opens only
 * once.
 */
package com.baijiayun.live.ui;

import static com.baijiayun.live.ui.LiveRoomTripleActivityTest.start;
import static com.baijiayun.live.ui.LiveRoomTripleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.ppt.LiveRoomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** LiveRoomSingleActivity for student s1, and a teacher t1, on the room server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomSingleActivityTest extends LiveRoomFixture {

    /**
     * Award payload: a map from user number to an info carrying only a display name, which the
     * student shows as the name followed by "获得奖励".
     */
    private static HashMap<String, LPAwardUserInfo> named(String number, String name) {
        LPAwardUserInfo info = new LPAwardUserInfo();
        info.name = name;
        HashMap<String, LPAwardUserInfo> infos = new HashMap<>();
        infos.put(number, info);
        return infos;
    }

    @Test
    public void awardShowsAnimationWithName() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoomSingleActivity activity = start(LiveRoomSingleActivity.class, "s1", "Student");
        teacher.requestAward("s1", named("s1", "User s1"));
        waitFor(() -> text(activity, R.id.activity_live_room_single_award).equals("User s1 获得奖励"));
        // The award view must be visible as well as carry the text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_live_room_single_award).getVisibility());
    }

    @Test
    public void teachersAssistantCameraAndScreenShareGiveToasts() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoomSingleActivity activity = start(LiveRoomSingleActivity.class, "s1", "Student");
        // Each row holds the media source, whether the teacher turns it on, and the toast the
        // student must show.
        Object[][] steps = {{LPConstants.MediaSourceType.ExtCamera, true, "老师打开了辅助摄像头"},
                {LPConstants.MediaSourceType.ExtCamera, false, "老师关闭了辅助摄像头"},
                {LPConstants.MediaSourceType.ExtScreenShare, true, "老师打开了屏幕分享"},
                {LPConstants.MediaSourceType.ExtScreenShare, false, "老师关闭了屏幕分享"}};
        // Each step waits for its own toast before the next request, so the four toasts are
        // checked in order.
        for (Object[] step : steps) {
            teacher.getSpeakQueueVM().requestMediaControl(teacher.getCurrentUser(), (LPConstants.MediaSourceType) step[0], false, (Boolean) step[1]);
            waitFor(() -> step[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // Exactly four toasts means no step produced an extra one.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void teacherShowsAndHidesInteractionArea() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoomSingleActivity activity = start(LiveRoomSingleActivity.class, "s1", "Student");
        View container = activity.findViewById(R.id.activity_live_room_pad_room_interaction_container);
        // The broadcast key interaction_visible carries a visible flag: false hides the container
        // as GONE and true shows it again.
        teacher.sendBroadcast("interaction_visible", Map.of("visible", false), true);
        waitFor(() -> container.getVisibility() == View.GONE);
        teacher.sendBroadcast("interaction_visible", Map.of("visible", true), true);
        waitFor(() -> container.getVisibility() == View.VISIBLE);
    }

    /** An award naming nobody shows no animation; a second send request while the dialog is open opens no second one. */
    @Test
    public void harmlessMistakesShowNothingTwice() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        LiveRoomSingleActivity single = start(LiveRoomSingleActivity.class, "s1", "Student");
        List<String> awards = new ArrayList<>();
        // observeForever records every value the LiveData posts, null included, with no lifecycle
        // owner.
        single.getRouterViewModel().getShowAwardAnimation().observeForever(awards::add);
        // An empty map names nobody, so the LiveData posts null once and the award view stays
        // GONE.
        teacher.requestAward("s1", new HashMap<>());
        waitFor(() -> awards.size() == 1);
        assertNull(awards.get(0));
        assertEquals(View.GONE, single.findViewById(R.id.activity_live_room_single_award).getVisibility());

        LiveRoomTripleActivity triple = start(LiveRoomTripleActivity.class, "s2", "Student");
        // Opens the send dialog; the test then waits until it is added before clicking again.
        triple.findViewById(R.id.fragment_chat_pad_send).performClick();
        waitFor(() -> triple.getMessageSentFragment().isAdded());
        triple.findViewById(R.id.fragment_chat_pad_send).performClick();
        // Commits any fragment transaction the second click queued before the fragments are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The same count of two fragments shows the second click added no further dialog.
        assertEquals(2, triple.getSupportFragmentManager().getFragments().size());
    }
}
