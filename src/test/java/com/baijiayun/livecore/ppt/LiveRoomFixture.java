package com.baijiayun.livecore.ppt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomTest;
import com.baijiayun.standin.RoomServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Room 1001 on the room server stand-in with the three-page document "d1", and clients for it. */
public abstract class LiveRoomFixture {
    protected RoomServer server;
    private final List<LiveRoom> rooms = new ArrayList<>();
    /**
     * The activities the test started, closed at its end as the system closes them: an activity left
     * open would keep its room, and enter the next test's server when this one closes its connection.
     */
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new RoomServer();
        server.addRoom(1001, "Math", "t1", "Teacher Li");
        // A document of three pages.
        server.addDocument(1001, "d1", "Lesson", 3, null);
        LiveSDK.customAPIPrefix = "";
        LiveSDK.customEnvironmentSuffix = server.host();
    }

    @After
    public void stopServer() throws Exception {
        // Activities and rooms close while this test's server is still up; the server goes last,
        // then the test clock is dropped.
        for (ActivityController<?> activity : activities) activity.close();
        activities.clear();
        for (LiveRoom room : rooms) room.quitRoom();
        server.shutdown();
        RxJavaPlugins.reset();
    }

    /** Runs the main looper, frames included, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 1500 rounds, each moving the main looper's clock 20 ms so delayed posts and frames
        // run, and sleeping 10 ms for other threads: about 30 s of looper time. Fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    protected LiveRoom enter(String number, LPConstants.LPUserType type) {
        // -1 enters with no group.
        return enter(number, type, -1);
    }

    /** A client of the user in the group (-1 for none), once it has entered. */
    protected LiveRoom enter(String number, LPConstants.LPUserType type, int group) {
        LiveRoomTest.Launch launch = new LiveRoomTest.Launch();
        // Each client is named "User " plus its number, as the tests check, and is quit at the
        // end.
        rooms.add(LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 1001, group, number, "User " + number, type, null, "sign", launch));
        waitFor(() -> launch.room != null);
        return launch.room;
    }

    /** Builds the activity, to be closed when the test ends. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> activity = Robolectric.buildActivity(type, intent);
        // Registered so stopServer closes it.
        activities.add(activity);
        return activity;
    }

    public static Activity newActivity() {
        // Created, started and resumed, only to host views.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Makes the view, made for an activity, that activity's content, at this size. */
    public static <T extends View> T onScreen(T view, int width, int height) {
        // The frame gives the view exactly these layout params.
        FrameLayout frame = new FrameLayout(view.getContext());
        ((Activity) view.getContext()).setContentView(frame);
        frame.addView(view, new FrameLayout.LayoutParams(width, height));
        return view;
    }

    public static void touch(View view, int action, float x, float y) {
        // A single pointer at (x, y), with down time and event time 0; recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
