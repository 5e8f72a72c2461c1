package com.baijiayun.videoplayer;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.standin.VodServer;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.player.PlayerType;
import com.baijiayun.videoplayer.ui.widget.BJYVideoView;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A player in a BJYVideoView of an activity, on the VOD stand-in with video 7 (60 s, three definitions, two subtitle tracks). */
public abstract class VideoPlayerFixture {
    VodServer server;
    ActivityController<FragmentActivity> activity;
    IBJYVideoPlayer player;
    BJYVideoView view;
    /**
     * Thread-safe lists, so the test can poll them while player listeners append; both keep
     * growing across a test unless cleared.
     */
    final List<PlayerStatus> statuses = new CopyOnWriteArrayList<>();
    final List<Integer> errors = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new VodServer();
        server.addVideo(7, "Lesson 7", "low", "high", "720p")
                .subtitle("中文", "1\n00:00:01,000 --> 00:00:40,000\n你好\n\n2\n00:00:41,000 --> 00:00:50,000\n再见\n", true)
                .subtitle("English", "1\n00:00:01,000 --> 00:00:40,000\nHello\n", false);
        BJYPlayerSDK.customEnvironmentSuffix = server.host();
        // MediaInfo(duration, preparationDelay): every data source reports 60 000 ms and finishes
        // preparing 100 ms after it is asked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 100));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        MMKV.initialize(activity.get());
        view = new BJYVideoView(activity.get());
        activity.get().setContentView(view);
    }

    IBJYVideoPlayer newPlayer(PlayerType type) {
        // PLAYER_TYPE is a static, so it must be set before createPlayer, and it stays set for
        // later tests.
        BJYPlayerSDK.PLAYER_TYPE = type;
        player = VideoPlayerFactory.createPlayer(activity.get(), activity.get().getLifecycle());
        view.initPlayer(player);
        player.addOnPlayerStatusChangeListener(statuses::add);
        player.addOnPlayerErrorListener(error -> errors.add(error.getCode()));
        return player;
    }

    void playVideo7() {
        // Cleared first, so a STARTED status from an earlier play cannot satisfy the wait below.
        statuses.clear();
        player.setupOnlineVideoWithId(7, server.token(7));
        waitStarted();
    }

    void waitStarted() {
        waitFor(() -> statuses.contains(PlayerStatus.STATE_STARTED));
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the activity; the lifecycle is only driven down when
        // it has not.
        if (!activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due within that
     * time.
     */
    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
