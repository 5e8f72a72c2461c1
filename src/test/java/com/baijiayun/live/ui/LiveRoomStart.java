/*
 * Produces screenshots and printed view text instead of assertions. Each test has the teacher
 * enter and set an announcement, starts the student's activity, waits for one event to reach it,
 * prints what the screen shows and saves a PNG. Native graphics mode and the landscape 640x360dp
 * qualifiers make the drawing produce real pixels at a fixed size.
 */
package com.baijiayun.live.ui;

import static com.baijiayun.live.ui.LiveRoomTripleActivityTest.start;
import static com.baijiayun.live.ui.LiveRoomTripleActivityTest.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.ppt.LiveRoomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the live-class UI's rooms: student s1 enters room 1001 on the room server stand-in, where
 * the teacher t1 has put up an announcement and said hello; the screen is saved under target/ and
 * what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LiveRoomStart extends LiveRoomFixture {

    /**
     * The announcement is set before the student starts, so the student sees it on entry.
     */
    private LiveRoom teacher() {
        LiveRoom teacher = enter("t1", LPConstants.LPUserType.Teacher);
        teacher.changeRoomAnnouncement("Notice", "Welcome to Math");
        return teacher;
    }

    /**
     * Draws the whole decor view into an ARGB_8888 bitmap of the same size and writes it as PNG.
     * PNG is lossless, so the quality value 100 has no effect. The target/ directory must already
     * exist, or FileOutputStream throws.
     */
    private static void save(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }

    @Test
    public void triple() throws Exception {
        LiveRoom teacher = teacher();
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "s1", "Student");
        teacher.getChatVM().sendMessage("Hello, class!");
        // The chat list is printed only after the teacher's message appears in it.
        waitFor(() -> LiveRoomTripleActivityTest.row(activity, "Hello, class!") != null);
        System.out.println("Room title: " + text(activity, R.id.activity_live_room_triple_title));
        System.out.println("Announcement: " + text(activity, R.id.activity_live_room_triple_announcement));
        ViewGroup chat = activity.findViewById(R.id.fragment_chat_pad_list);
        // Every attached child of the chat list is cast to TextView, so any other child type would
        // throw.
        for (int i = 0; i < chat.getChildCount(); i++) {
            System.out.println("Chat: " + ((TextView) chat.getChildAt(i)).getText());
        }
        save(activity, "target/live-room-triple.png");
    }

    @Test
    public void single() throws Exception {
        LiveRoom teacher = teacher();
        LiveRoomSingleActivity activity = start(LiveRoomSingleActivity.class, "s1", "Student");
        // The teacher turning on the auxiliary camera makes the student show a toast, which the
        // next line waits for.
        teacher.getSpeakQueueVM().requestMediaControl(teacher.getCurrentUser(), LPConstants.MediaSourceType.ExtCamera, false, true);
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        System.out.println("Room title: " + text(activity, R.id.activity_live_room_single_title));
        System.out.println("Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("Interaction area shown: " + (activity.findViewById(R.id.activity_live_room_pad_room_interaction_container).getVisibility() == View.VISIBLE));
        save(activity, "target/live-room-single.png");
    }
}
