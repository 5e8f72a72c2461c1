package examples;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.standin.VodServer;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.ui.widget.BJYVideoView;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Plays video 7 by id from the VOD stand-in in the player's view with its components, seeks,
 * changes the rate and the definition, turns subtitles on and prints the status changes and the
 * subtitle cues. Run with: mvn -B test -Dtest=VideoPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerExample {

    @Test
    public void playVideoById() throws Exception {
        VodServer server = new VodServer();
        server.addVideo(7, "Lesson 7", "low", "high").watermark("demo")
                .subtitle("English", "1\n00:00:02,000 --> 00:00:06,000\nHello, class!\n\n2\n00:00:32,000 --> 00:00:36,000\nPage two.\n", true);
        BJYPlayerSDK.customEnvironmentSuffix = server.host();
        // Every shadow source is 60 s long and prepares in 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 100));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MMKV.initialize(activity);
        BJYVideoView view = new BJYVideoView(activity);
        activity.setContentView(view);
        IBJYVideoPlayer player = VideoPlayerFactory.createPlayer(activity, activity.getLifecycle());
        view.initPlayer(player);
        player.addOnPlayerStatusChangeListener(status -> System.out.println("status " + status + " at " + player.getCurrentPosition() + " s"));
        player.addCubChangeListener(cue -> System.out.println("subtitle \"" + cue + "\" at " + player.getCurrentPosition() + " s"));

        player.setupOnlineVideoWithId(7, server.token(7));
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        // Subtitles are turned on only after playback has started.
        player.toggleSubtitleEngine(true);
        // 8 s of play covers the first cue, which runs from 2 s to 6 s.
        play(8);
        // The seek lands just before the second cue, which runs from 32 s to 36 s.
        player.seek(30);
        player.setPlayRate(1.5f);
        System.out.println("rate " + player.getPlayRate());
        play(4);
        // Changing the definition takes the player out of STATE_STARTED, so the example waits for
        // it to start again before reading the video info.
        player.changeDefinition(VideoDefinition.High);
        waitFor(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        System.out.println("definition " + player.getVideoInfo().getDefinition() + " at " + player.getCurrentPosition() + " s");
        play(3);
        player.pause();
        server.stop();
    }

    /**
     * Advances the main looper's clock by the given number of seconds, so the shadow player makes
     * progress.
     */
    static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
