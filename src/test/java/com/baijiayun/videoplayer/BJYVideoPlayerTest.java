package com.baijiayun.videoplayer;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BJYVideoPlayerTest {
    VodServer server;
    ActivityController<FragmentActivity> activity;
    IBJYVideoPlayer player;
    BJYVideoView view;
    final List<PlayerStatus> statuses = new CopyOnWriteArrayList<>();
    final List<String> errors = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new VodServer();
        server.addVideo(7, "Lesson 7", "low", "high", "720p").subtitle("中文", "1\n00:00:01,000 --> 00:00:04,000\n你好\n\n2\n00:00:05,000 --> 00:00:08,000\n再见\n", true)
                .subtitle("English", "1\n00:00:01,000 --> 00:00:04,000\nHello\n", false);
        BJYPlayerSDK.customEnvironmentSuffix = server.host();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 100));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        MMKV.initialize(activity.get());
        view = new BJYVideoView(activity.get());
        activity.get().setContentView(view);
        player = newPlayer(PlayerType.IJKPlayer);
    }

    IBJYVideoPlayer newPlayer(PlayerType type) {
        BJYPlayerSDK.PLAYER_TYPE = type;
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(activity.get(), activity.get().getLifecycle());
        view.initPlayer(player);
        player.addOnPlayerStatusChangeListener(statuses::add);
        player.addOnPlayerErrorListener(error -> errors.add(error.getCode() + " " + error.getMessage()));
        return player;
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        server.stop();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsByIdAndIsControlled() {
        List<Integer> seeks = new CopyOnWriteArrayList<>();
        player.addOnSeekCompleteListener(() -> seeks.add(player.getCurrentPosition()));
        player.setupOnlineVideoWithId(7, server.token(7));
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        assertTrue(statuses.indexOf(PlayerStatus.STATE_PREPARED) < statuses.indexOf(PlayerStatus.STATE_STARTED));
        assertEquals(60, player.getDuration());
        idle(10);
        assertTrue(player.getCurrentPosition() >= 10);
        player.pause();
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        player.seek(30);
        waitFor(() -> !seeks.isEmpty());
        assertEquals(30, (int) seeks.get(0));
        player.setPlayRate(3f);
        assertEquals(1f, player.getPlayRate(), 0);
        player.setPlayRate(2f);
        assertEquals(2f, player.getPlayRate(), 0);
        player.play();
        player.stop();
        assertEquals(PlayerStatus.STATE_STOPPED, player.getPlayerStatus());
        player.rePlay();
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        player.supportLooping(true);
        idle(70);
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerStatus());
        assertTrue(errors.isEmpty());
    }
}
