/*
 * Starts a teacher's group class on a landscape 640x360dp screen with native graphics, draws the
 * resulting window into a PNG and prints what the class shows: the title, the windows, the
 * teaching area and the video windows.
 */
package com.baijiayun.groupclassui.global;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.ppt.LiveRoomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the group-class program: a teacher enters room 1001 (with its document) on the room
 * server stand-in; once the launch has finished the screen is saved as target/group-class.png and
 * the room's title and the windows shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GroupClassStart extends LiveRoomFixture {

    @Test
    public void start() throws Exception {
        GroupClassActivity activity = GroupClassActivityTest.enterClassroom(1001, "t1", "Teacher");
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws on a width or
        // height of zero, so the screen must already be laid out when enterClassroom returns.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/group-class.png")) {
            // PNG is lossless, so the quality of 100 has no effect; the try block closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Room title: " + ((TextView) activity.findViewById(R.id.status_bar_title)).getText());
        // The list holds plain objects, so only the class name of each entry is printed.
        for (Object window : activity.windows) {
            System.out.println("Window shown: " + window.getClass().getSimpleName());
        }
        System.out.println("Teaching area: " + activity.syncContainer.getClass().getSimpleName());
        // Each child of the seat container is read as a video window with a name label; a child
        // without that label would make this cast and getText throw.
        for (int i = 0; i < activity.seatContainer.getChildCount(); i++) {
            System.out.println("Video window: " + ((TextView) activity.seatContainer.getChildAt(i).findViewById(R.id.video_window_name)).getText());
        }
        System.out.println("Screen saved: target/group-class.png");
    }
}
