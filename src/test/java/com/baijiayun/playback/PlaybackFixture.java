/*
 * Builds the recorded-class setting that the playback tests share. Before each test it starts a
 * VodServer holding video 9 and a PlaybackServer, points the SDK at the server's host and makes
 * every media source report 60 seconds. It then creates an activity with a BJYVideoView and a
 * player. A subclass calls record to register room 100 with its signal, chat and expression data,
 * and then enter, which binds the player, launches the room and blocks until launch ends. After
 * quitting a room, a test calls newPlayer, since the quit releases the player. After each test,
 * both servers stop.
 */
package com.baijiayun.playback;

import static com.baijiayun.livecore.ppt.LiveRoomFixture.waitFor;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.standin.PlaybackServer;
import com.baijiayun.standin.VodServer;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.ui.widget.BJYVideoView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A recorded class on the playback API and VOD stand-ins: the whiteboard and a three-page document,
 * a teacher and a student, an announcement, the teacher's video on and off, a broadcast, an answer sheet, shapes
 * and chat. Times are seconds.
 */
public abstract class PlaybackFixture {
    /**
     * Template for the all.json signal file, written with single quotes that record turns into
     * double quotes. The %s slot after the name 'lesson' takes nothing or a ppt_url field.
     * millisecond false makes each offset a second. The whiteboard's one page plus lesson's three
     * pages give the four doc items the tests wait for. At 3 s the teacher's video is on, two
     * users are in, the notice is shown and lesson is on page 1. The page moves to 2 at 6 s, the
     * video goes off at 7 s and the student leaves at 8 s, leaving one user.
     */
    static final String ALL = "{'millisecond':false,'signals':["
            + "{'offset_timestamp':0,'message_type':'doc_add','doc':{'id':'0','name':'board','pages':['http://127.0.0.1:1/wb.png']}},"
            + "{'offset_timestamp':0,'message_type':'doc_add','doc':{'id':'d1','name':'lesson'%s,'pages':['http://127.0.0.1:1/p0.png','http://127.0.0.1:1/p1.png','http://127.0.0.1:1/p2.png']}},"
            + "{'offset_timestamp':0,'message_type':'page_change','doc_id':'0','page':0},"
            + "{'offset_timestamp':1,'message_type':'user_in','user':{'userId':'t1','name':'teacher','type':'Teacher'}},"
            + "{'offset_timestamp':1,'message_type':'user_in','user':{'userId':'s1','name':'student','type':'Student'}},"
            + "{'offset_timestamp':2,'message_type':'notice_change','content':'welcome','link':''},"
            + "{'offset_timestamp':2,'message_type':'media_publish','user':{'userId':'t1','type':'Teacher'},'video_on':true},"
            + "{'offset_timestamp':3,'message_type':'page_change','doc_id':'d1','page':1},"
            + "{'offset_timestamp':4,'message_type':'shape_add','doc_id':'d1','page':1,'shape':{'id':'sh1','points':[0.1,0.1,0.5,0.5]}},"
            + "{'offset_timestamp':4,'message_type':'shape_add','doc_id':'d1','page':2,'shape':{'id':'sh2','points':[0.2,0.2,0.3,0.3]}},"
            + "{'offset_timestamp':5,'message_type':'broadcast_receive','key':'k','value':'v'},"
            + "{'offset_timestamp':5,'message_type':'answer_start','id':'q1','duration':30,'options':[{'text':'A'},{'text':'B'}]},"
            + "{'offset_timestamp':6,'message_type':'page_change','doc_id':'d1','page':2},"
            + "{'offset_timestamp':7,'message_type':'media_publish','user':{'userId':'t1','type':'Teacher'},'video_on':false},"
            + "{'offset_timestamp':8,'message_type':'user_out','user':{'userId':'s1'}}]}";
    /**
     * Chat file with messages at 1 s and 4 s: from position 0 one message appears after the first
     * second, and a seek to 4 shows both.
     */
    static final String CHAT = "[{'offset_timestamp':1,'message_type':'message_receive','id':'m1','content':'hello','from':{'userId':'t1','type':'Teacher'}},"
            + "{'offset_timestamp':4,'message_type':'message_receive','id':'m2','content':'page two','from':{'userId':'s1','type':'Student'}}]";

    protected VodServer vod;
    protected PlaybackServer api;
    protected FragmentActivity activity;
    protected IBJYVideoPlayer player;
    protected BJYVideoView videoView;
    /**
     * Thread-safe list because launch listener callbacks write it while waitFor reads it by
     * polling. A test that enters twice must clear it first, or the old "success" would end the
     * next wait at once.
     */
    protected final List<String> launch = new CopyOnWriteArrayList<>();

    @Before
    public void setUpServers() throws Exception {
        vod = new VodServer();
        // Video id 9 is the one record links to room 100 through vod.token(9).
        vod.addVideo(9, "recorded class", "low");
        api = new PlaybackServer();
        // Set before the SDK is built and any room is created, so room requests go to the
        // PlaybackServer; PlaybackRoomTest checks the request paths it receives.
        BJYPlayerSDK.customEnvironmentSuffix = api.host();
        // Any source, including a zero-filled file, is reported as 60,000 ms long with a 100 ms
        // preparation delay, so no real media is decoded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 100));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The SDK builder takes the application context of the activity that was set up on the
        // line above, so the activity has to exist first.
        new BJYPlayerSDK.Builder((Application) activity.getApplicationContext()).build();
        videoView = new BJYVideoView(activity);
        activity.setContentView(videoView);
        newPlayer();
    }

    /** A player in the video view (a room's quit releases its player). */
    protected void newPlayer() {
        // Tied to the activity's lifecycle; a quit room releases this player, which is why tests
        // call this again before entering anew.
        player = VideoPlayerFactory.createPlayer(activity, activity.getLifecycle());
        videoView.initPlayer(player);
    }

    @After
    public void tearDownServers() {
        vod.stop();
        api.stop();
    }

    /** Room 100 with the recording; pptUrl gives the document an animated page. */
    protected PlaybackServer.Room record(String token, String pptUrl) {
        // Room 100 takes the given token and plays video 9 from the VodServer with that video's
        // token.
        PlaybackServer.Room room = api.addRoom(100, 0, token, vod.host(), 9, vod.token(9));
        api.putSignalFile(room, "all.json", String.format(ALL, pptUrl == null ? "" : ",'ppt_url':'" + pptUrl + "'").replace('\'', '"'));
        api.putSignalFile(room, "chat_0.json", CHAT.replace('\'', '"'));
        api.addExpression(room, "smile", "http://127.0.0.1:1/emoji/smile.png");
        return room;
    }

    /** Enters with the player bound; launch records "step/total", "success" or "error code message". */
    protected PBRoom enter(PBRoom room) {
        // The player is bound before enterRoom, so launch can attach playback to it.
        room.bindPlayer(player);
        room.enterRoom(new PBRoom.LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
                launch.add(step + "/" + totalSteps);
            }

            @Override
            public void onLaunchError(LPError error) {
                launch.add("error " + error.getCode() + " " + error.getMessage());
            }

            @Override
            public void onLaunchSuccess(PBRoom room) {
                launch.add("success");
            }
        });
        // Stops waiting at the first success or error entry and returns the room either way, so
        // each caller asserts the launch contents itself.
        waitFor(() -> launch.contains("success") || launch.stream().anyMatch(s -> s.startsWith("error")));
        return room;
    }
}
