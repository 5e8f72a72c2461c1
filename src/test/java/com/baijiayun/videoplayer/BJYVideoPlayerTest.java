/*
 * Runs the player from VideoPlayerFixture against the fixture's server and media-player shadows.
 * It covers playback by video id and token, token expiry, local files, definition changes,
 * subtitles, break-point memory, CDN switching and expiring play URLs. Tests clear the fixture's
 * statuses list before an action, so the following waitStarted or waitFor sees only what that
 * action causes, and read the errors list for codes reported to the app. idle takes milliseconds
 * while positions and durations are in seconds: idle(10_000) moves the 60-second video on by at
 * least 10.
 */
package com.baijiayun.videoplayer;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.player.PlayerType;
import com.baijiayun.videoplayer.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BJYVideoPlayerTest extends VideoPlayerFixture {

    @Test
    public void playsByIdAndIsControlled() {
        newPlayer(PlayerType.IJKPlayer);
        List<Integer> seeks = new CopyOnWriteArrayList<>();
        player.addOnSeekCompleteListener(() -> seeks.add(player.getCurrentPosition()));
        playVideo7();
        // Prepared must be reported before started.
        assertTrue(statuses.indexOf(PlayerStatus.STATE_PREPARED) < statuses.indexOf(PlayerStatus.STATE_STARTED));
        assertEquals(60, player.getDuration());
        idle(10_000);
        assertTrue(player.getCurrentPosition() >= 10);
        player.pause();
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        // A seek made while paused still completes, and the listener reads 30.
        player.seek(30);
        waitFor(() -> !seeks.isEmpty());
        assertEquals(30, (int) seeks.get(0));
        // 3x is rejected and the rate stays at 1x, while 2x is accepted.
        player.setPlayRate(3f);
        assertEquals(1f, player.getPlayRate(), 0);
        player.setPlayRate(2f);
        assertEquals(2f, player.getPlayRate(), 0);
        player.play();
        player.stop();
        assertEquals(PlayerStatus.STATE_STOPPED, player.getPlayerStatus());
        // Cleared so waitStarted waits for the start caused by rePlay, not the earlier one.
        statuses.clear();
        player.rePlay();
        waitStarted();
        // With looping on, 70 s of idle passes the 60 s end and playback is still started.
        player.supportLooping(true);
        idle(70_000);
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerStatus());
        assertTrue(errors.isEmpty());
        // After release, pausing and resuming the activity must not throw.
        player.release();
        activity.pause().resume();
    }

    @Test
    public void expiredTokenIsReportedOrReplacedByTheListener() {
        newPlayer(PlayerType.IJKPlayer);
        // With no token listener set, an expired token makes the first setup fail with error 5101.
        String expired = server.token(7);
        server.expireToken(expired);
        player.setupOnlineVideoWithId(7, expired);
        waitFor(() -> !errors.isEmpty());
        assertEquals(List.of(5101), errors);
        List<Long> asked = new CopyOnWriteArrayList<>();
        // With a listener, the player asks for a new token for video 7 and plays with it instead
        // of reporting another error.
        player.setOnTokenInvalidListener((videoId, callback) -> {
            asked.add(videoId);
            callback.onNewToken(server.token(7));
        });
        player.setupOnlineVideoWithId(7, expired);
        waitStarted();
        assertEquals(List.of(7L), asked);
        assertEquals(1, errors.size());
    }

    @Test
    public void playsLocalVideosOnTheBjyPlayer() throws Exception {
        newPlayer(PlayerType.BJYPlayer);
        File dir = activity.get().getFilesDir();
        // 2048 zero bytes, matching totalLength below.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "v9.mp4"))) {
            out.write(new byte[2048]);
        }
        DownloadModel model = new DownloadModel();
        model.videoId = 9;
        model.targetFolder = dir.getPath();
        model.targetName = "v9.mp4";
        model.definition = VideoDefinition.High;
        model.totalLength = 2048;
        player.setupLocalVideoWithDownloadModel(model);
        waitStarted();
        // Played from the download model, so the info carries id 9 and the shadowed 60 s duration.
        assertTrue(player.isPlayLocalVideo());
        assertEquals(9, player.getVideoInfo().getVideoId());
        assertEquals(60, player.getDuration());

        statuses.clear();
        player.setupLocalVideoWithFilePath(new File(dir, "v9.mp4").getPath());
        waitStarted();
        // Neither a URL nor a missing file plays as a local path; they report -6 then -7 in that
        // order.
        player.setupLocalVideoWithFilePath("http://127.0.0.1/v9.mp4");
        player.setupLocalVideoWithFilePath(new File(dir, "none.mp4").getPath());
        assertEquals(List.of(-6, -7), errors);
    }

    @Test
    public void definitionChangeKeepsThePosition() {
        newPlayer(PlayerType.IJKPlayer);
        // 1080P is listed first but video 7 ends up on High, the next preferred entry.
        player.setPreferredDefinitions(Arrays.asList(VideoDefinition._1080P, VideoDefinition.High, VideoDefinition.Std));
        playVideo7();
        assertEquals(VideoDefinition.High, player.getVideoInfo().getDefinition());
        idle(20_000);
        int position = player.getCurrentPosition();
        // Changing to the current definition, or to 1080P, returns false.
        assertFalse(player.changeDefinition(VideoDefinition.High));
        assertFalse(player.changeDefinition(VideoDefinition._1080P));
        statuses.clear();
        // A real change loads the 720p path and resumes at or after the old position.
        assertTrue(player.changeDefinition(VideoDefinition._720P));
        waitStarted();
        assertTrue(player.getCurrentPosition() >= position);
        assertTrue(server.requests.contains("/cdn-a/7/720p/video.mp4"));
    }

    @Test
    public void definitionChangeWithBreakPointMemoryKeepsThePosition() {
        // The same change with break-point memory on must also not resume before the current
        // position.
        newPlayer(PlayerType.IJKPlayer).enableBreakPointMemory(activity.get());
        playVideo7();
        idle(23_000);
        int position = player.getCurrentPosition();
        statuses.clear();
        assertTrue(player.changeDefinition(VideoDefinition._720P));
        waitStarted();
        assertTrue(player.getCurrentPosition() >= position);
    }

    @Test
    public void subtitlesShowTheCueAndTurnOffAndOn() {
        List<String> cues = new CopyOnWriteArrayList<>();
        newPlayer(PlayerType.IJKPlayer).addCubChangeListener(cues::add);
        playVideo7();
        waitFor(() -> cues.contains("你好"));
        Switch subtitleSwitch = view.findViewById(R.id.subtitle_switch);
        // Turning subtitles off sends an empty cue; turning them on resends the current cue at
        // once.
        subtitleSwitch.setChecked(false);
        assertEquals("", cues.get(cues.size() - 1));
        subtitleSwitch.setChecked(true);
        assertEquals("你好", cues.get(cues.size() - 1));
        view.findViewById(R.id.controller_subtitle).performClick();
        idle(100);
        RecyclerView list = view.findViewById(R.id.subtitle_list_view);
        // The second row picks the other track, whose cue then arrives.
        list.getChildAt(1).performClick();
        waitFor(() -> cues.contains("Hello"));
    }

    @Test
    public void breakPointMemoryResumesWhereTheVideoStopped() {
        newPlayer(PlayerType.IJKPlayer).enableBreakPointMemory(activity.get());
        playVideo7();
        List<Integer> seeks = new CopyOnWriteArrayList<>();
        player.addOnSeekCompleteListener(() -> seeks.add(player.getCurrentPosition()));
        player.seek(30);
        waitFor(() -> !seeks.isEmpty());
        // Stopping after the seek keeps 30 s, so the next play of video 7 resumes there.
        player.stop();
        playVideo7();
        assertTrue(player.getCurrentPosition() >= 30);
    }

    @Test
    public void breakPointStoreKeepsTheLatest100() {
        Context context = RuntimeEnvironment.getApplication();
        // Each new store reads back what an earlier one saved for the same context.
        BreakPointMemoryStore store = new BreakPointMemoryStore(context);
        // 101 ids at 30 s of 60 push out only the oldest, id 1.
        for (int id = 1; id <= 101; id++) {
            store.saveBreakPointNow(id, 30, 60);
        }
        // 58 of 60 reads back as 0, and id 2 is still kept afterwards.
        store.saveBreakPointNow(102, 58, 60);
        BreakPointMemoryStore reloaded = new BreakPointMemoryStore(context);
        assertEquals(0, reloaded.getSavedPosition(1));
        assertEquals(30, reloaded.getSavedPosition(2));
        assertEquals(30, reloaded.getSavedPosition(101));
        assertEquals(0, reloaded.getSavedPosition(102));
    }

    @Test
    public void sourceErrorSwitchesCdnAnd403ReloadsTheItem() {
        newPlayer(PlayerType.IJKPlayer);
        // With cdn-a down, loading first fails; cdn-b is requested only after that error, then
        // playback starts.
        server.setCdnDown("cdn-a", true);
        player.setupOnlineVideoWithId(7, server.token(7));
        waitFor(() -> statuses.contains(PlayerStatus.STATE_ERROR));
        assertFalse(server.requests.contains("/cdn-b/7/low/video.mp4"));
        waitStarted();
        assertTrue(server.requests.contains("/cdn-b/7/low/video.mp4"));

        server.setCdnDown("cdn-a", false);
        // Expired URLs make the change fail once; the player fetches play URLs again (a second
        // getPlayUrl request) and starts without an error reaching the app.
        server.expireUrls();
        statuses.clear();
        player.changeDefinition(VideoDefinition.High);
        waitFor(() -> statuses.contains(PlayerStatus.STATE_ERROR));
        statuses.clear();
        waitStarted();
        assertEquals(2, server.requests.stream().filter("/vod/video/getPlayUrl"::equals).count());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void cdnSwitchStartsAVideoPlayedAgainFromTheStart() {
        newPlayer(PlayerType.IJKPlayer);
        playVideo7();
        idle(20_000);
        // Without break-point memory, playing again after the switch to cdn-b starts near zero
        // although 20 s had played.
        player.stop();
        server.setCdnDown("cdn-a", true);
        playVideo7();
        assertTrue(server.requests.contains("/cdn-b/7/low/video.mp4"));
        assertTrue(player.getCurrentPosition() < 10);
    }

    @Test
    public void rePlayLoadsAVideoThatFailedToLoadOnce() {
        newPlayer(PlayerType.IJKPlayer);
        String expired = server.token(7);
        server.expireToken(expired);
        player.setupOnlineVideoWithId(7, expired);
        waitFor(() -> !errors.isEmpty());
        // rePlay retries the failed load, now with the listener supplying a token; the only error
        // stays the first.
        player.setOnTokenInvalidListener((videoId, callback) -> callback.onNewToken(server.token(7)));
        player.rePlay();
        waitStarted();
        assertEquals(List.of(5101), errors);
    }

    @Test
    public void theLatestVideoSetUpIsTheOneLoaded() {
        server.addVideo(8, "Lesson 8", "low");
        String expired = server.token(8);
        server.expireToken(expired);
        newPlayer(PlayerType.IJKPlayer);
        // both answers are in before either is handed over
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Trampoline runs the IO work on the calling thread; reset in finally restores normal
        // schedulers for later tests.
        try {
            player.setupOnlineVideoWithId(7, server.token(7));
            player.setupOnlineVideoWithId(8, expired);
        } finally {
            RxJavaPlugins.reset();
        }
        waitFor(() -> !errors.isEmpty());
        idle(1000);
        // Only the later setup counts: video 8's token error is reported, its info is kept, and
        // video 7 never reaches initialised.
        assertEquals(List.of(5101), errors);
        assertEquals(8, player.getVideoInfo().getVideoId());
        assertFalse(statuses.contains(PlayerStatus.STATE_INITIALIZED));
    }

    @Test
    public void leavingThePlayerWithoutAPartnerConfigDoesNotCrash() {
        // Builds the SDK with no partner configuration before the player is created.
        new BJYPlayerSDK.Builder(activity.get().getApplication()).build();
        newPlayer(PlayerType.IJKPlayer);
        playVideo7();
        // Pausing, stopping and destroying while playing, then idling, must not throw.
        activity.pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void urlsExpiredWhilePlayingResumeThePositionAndDefinition() {
        // 60 s media with a 100 ms preparation delay whose signed High URL fails with HTTP
        // forbidden at 30 s.
        ShadowMediaPlayer.MediaInfo expiring = new ShadowMediaPlayer.MediaInfo(60_000, 100);
        expiring.scheduleErrorAtOffset(30_000, IjkMediaPlayer.AVERROR_HTTP_FORBIDDEN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + server.host() + "/cdn-a/7/high/video.mp4?sign=1"), expiring);
        newPlayer(PlayerType.IJKPlayer);
        playVideo7();
        statuses.clear();
        player.changeDefinition(VideoDefinition.High);
        waitStarted();
        // After the URLs expire, the error at 30 s makes the player reload, keeping High and
        // resuming at 29 s or later.
        server.expireUrls();
        statuses.clear();
        idle(30_000);
        waitStarted();
        assertEquals(VideoDefinition.High, player.getVideoInfo().getDefinition());
        assertTrue(player.getCurrentPosition() >= 29);
    }
}
