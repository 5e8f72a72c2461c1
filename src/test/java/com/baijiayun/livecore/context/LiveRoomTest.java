/*
 * Runs the live-room client end to end against a local RoomServer started for each test. Each test
 * enters room 1001 through LiveSDK as one or more users, sends requests from one client, and
 * checks what another client's observables and getters report. setUp points LiveSDK at the server
 * by clearing customAPIPrefix and setting customEnvironmentSuffix to server.host(), so it has to
 * run before any enterRoom. Rooms kept in rooms are quit in tearDown before the server shuts down,
 * and RxJavaPlugins.reset removes any scheduler a test installed. Tests move forward through
 * waitFor, which turns the Robolectric main looper until a condition holds.
 */
package com.baijiayun.livecore.context;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.bjyrtcsdk.Util.LogUtilTest;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.standin.RoomServer;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * A new server each test, so rooms, codes and counters such as failEnters never carry over
     * from an earlier test.
     */
    private RoomServer server;
    /**
     * Only rooms added here are quit in tearDown; launches made straight through LiveSDK.enterRoom
     * without adding them are not.
     */
    private final List<LiveRoom> rooms = new ArrayList<>();

    /** Records what a launch reports. */
    public static class Launch implements LPLaunchListener {
        /**
         * Each entry is "step/total" in call order, so a full launch of five steps gives "0/5"
         * through "4/5".
         */
        final List<String> steps = new ArrayList<>();
        /**
         * Both stay null until the launch reports them, which is what tests poll with waitFor.
         */
        public LPError error;
        public LiveRoom room;

        @Override
        public void onLaunchSteps(int step, int totalStep) {
            steps.add(step + "/" + totalStep);
        }

        @Override
        public void onLaunchError(LPError error) {
            this.error = error;
        }

        @Override
        public void onLaunchSuccess(LiveRoom liveRoom) {
            room = liveRoom;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Room 1001 titled "Math" whose teacher has number "t1" and name "Teacher Li"; the tests
        // assert exactly these values.
        server = new RoomServer();
        server.addRoom(1001, "Math", "t1", "Teacher Li");
        // With an empty prefix and the server's host as suffix, every request LiveSDK builds goes
        // to this server.
        LiveSDK.customAPIPrefix = "";
        LiveSDK.customEnvironmentSuffix = server.host();
    }

    @After
    public void tearDown() throws Exception {
        // Rooms are quit while the server is still up, and only then is it shut down.
        for (LiveRoom room : rooms) room.quitRoom();
        server.shutdown();
        // Undoes the computation-scheduler handler that the retry test replaces with a
        // TestScheduler, so later tests get real schedulers again.
        RxJavaPlugins.reset();
    }

    /**
     * Makes up to 1000 rounds of idling the main looper and then sleeping 10 ms, so it gives up
     * after roughly ten seconds plus looper time and fails through the final assertTrue. A
     * condition that already holds returns at once with no idling.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Runs the main-looper tasks that are due now without moving its clock; the sleep
            // after it lets network and background threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Enters room 1001 with sign "sign" and returns the room only once onLaunchSuccess has
     * delivered it.
     */
    private LiveRoom enter(String number, String name, LPConstants.LPUserType type) {
        Launch launch = new Launch();
        rooms.add(LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 1001, number, name, type, null, "sign", launch));
        waitFor(() -> launch.room != null);
        return launch.room;
    }

    /** Collects what an observable of the room emits. */
    private static <T> List<T> collect(Observable<T> observable) {
        // Synchronized because items can be added from the thread an observable emits on while
        // waitFor reads the list on the test thread.
        List<T> items = Collections.synchronizedList(new ArrayList<>());
        // The subscription is not kept, so the list keeps growing for as long as the observable
        // emits.
        observable.subscribe(items::add);
        return items;
    }

    @Test
    public void entersWithSignAndWithCode() {
        Launch launch = new Launch();
        // enterRoom returns the room at once; the launch later hands over the same object, which
        // is checked with assertSame.
        LiveRoom room = LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 1001, "s1", "Amy", LPConstants.LPUserType.Student, null, "sign", launch);
        rooms.add(room);
        waitFor(() -> launch.room != null);

        assertSame(room, launch.room);
        // Five progress steps, 0 to 4 out of 5, come before success.
        assertEquals(List.of("0/5", "1/5", "2/5", "3/5", "4/5"), launch.steps);
        assertEquals("Math", room.getRoomTitle());
        assertEquals(1001, room.getRoomId());
        assertEquals("Amy", room.getCurrentUser().getName());
        assertEquals(LPConstants.LPUserType.Student, room.getCurrentUser().getType());
        assertEquals("Teacher Li", room.getTeacherUser().getName());

        // The code "c-42" leads to room 1001 as an Assistant. Entering by code passes no user
        // type, so the Assistant type and isTeacherOrAssistant come from what the server assigns
        // to the code.
        server.addCode("c-42", 1001, "Assistant");
        Launch byCode = new Launch();
        rooms.add(LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), "c-42", "Bob", byCode));
        waitFor(() -> byCode.room != null);
        assertEquals(LPConstants.LPUserType.Assistant, byCode.room.getCurrentUser().getType());
        assertTrue(byCode.room.isTeacherOrAssistant());
    }

    @Test
    public void teacherStartsTheCloudRecordTheRoomAsksFor() {
        // Adding room 1001 again returns its model; setting autoStartCloudRecord to 1 there makes
        // the room ask for a cloud record.
        server.addRoom(1001, "Math", "t1", "Teacher Li").autoStartCloudRecord = 1;
        LiveRoom student = enter("s1", "Amy", LPConstants.LPUserType.Student);
        // Moves the looper clock on by a second so delayed tasks run, which shows that a student
        // alone never turns recording on.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(student.getCloudRecordStatus());

        enter("t1", "Teacher Li", LPConstants.LPUserType.Teacher);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Recording starts only after the teacher enters, and the student sees that through
        // getCloudRecordStatus.
        waitFor(student::getCloudRecordStatus);
    }

    @Test
    public void badInputIsRefusedWithMinusSix() {
        List<Launch> launches = new ArrayList<>();
        for (int i = 0; i < 7; i++) launches.add(new Launch());
        LPConstants.LPUserType student = LPConstants.LPUserType.Student;
        android.app.Application app = RuntimeEnvironment.getApplication();
        LiveSDK.enterRoom(app, -1, "s1", "Amy", student, null, "sign", launches.get(0));
        LiveSDK.enterRoom(app, 1001, "", "Amy", student, null, "sign", launches.get(1));
        LiveSDK.enterRoom(app, 1001, "s1", "", student, null, "sign", launches.get(2));
        LiveSDK.enterRoom(app, 1001, "s1", "Amy", null, null, "sign", launches.get(3));
        LiveSDK.enterRoom(app, 1001, "s1", "Amy", student, null, "", launches.get(4));
        LiveSDK.enterRoom(app, "code", "", launches.get(5));
        LiveSDK.enterRoom(app, "code", "", student, null, launches.get(6));
        // Checked straight after the calls with no waitFor, so each -6 error has to be reported
        // while enterRoom is still running.
        for (Launch launch : launches) {
            assertEquals(-6, launch.error.getCode());
            assertTrue(launch.steps.isEmpty());
        }
    }

    @Test
    public void failingLaunchRetriesAfterOneTwoAndThreeSecondsThenGivesUp() {
        // Retry delays run on the computation scheduler, so with this handler they elapse only
        // when the test calls clock.advanceTimeBy.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // The server fails this many enter requests and counts down by one for each failure, so
        // the count shows how many attempts were made.
        server.failEnters = 10;
        Launch launch = new Launch();
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 1001, "s1", "Amy", LPConstants.LPUserType.Student, null, "sign", launch);

        // Each failure pauses the launch; it is retried only once 1, 2 and then 3 seconds passed.
        for (int failure = 1; failure <= 3; failure++) {
            // The wait is for 1 + failure steps, which is 2, 3 and then 4 reported steps before
            // each pause.
            int steps = 1 + failure;
            waitFor(() -> launch.steps.size() == steps);
            // Advances to 1 ms short of the delay (999, 1999 and then 2999 ms). failEnters is
            // still 10 - failure, which shows no retry has happened yet. The extra millisecond
            // after it sets off the retry.
            clock.advanceTimeBy(failure * 1000 - 1, TimeUnit.MILLISECONDS);
            waitFor(() -> true);
            assertEquals(10 - failure, server.failEnters);
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        }
        // Three retries plus the first attempt make four failures, so failEnters goes from 10 to
        // 6, and the launch then gives up with the server's 500.
        waitFor(() -> launch.error != null);
        assertEquals(500, launch.error.getCode());
        assertEquals(6, server.failEnters);

        server.failEnters = 0;
        Launch unknownRoom = new Launch();
        // Room 99 was never added, so the launch ends with code 404.
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), 99, "s1", "Amy", LPConstants.LPUserType.Student, null, "sign", unknownRoom);
        waitFor(() -> unknownRoom.error != null);
        assertEquals(404, unknownRoom.error.getCode());
    }

    @Test
    public void usersComeGoAndAreKickedOut() {
        LiveRoom teacher = enter("t1", "Teacher Li", LPConstants.LPUserType.Teacher);
        // Each user-in item is cast to LPResRoomUserInModel to read the user's name.
        List<Object> userIn = collect(teacher.getObservableOfUserIn().map(model -> ((LPResRoomUserInModel) model).user.name));
        List<String> userOut = collect(teacher.getObservableOfUserOutWithUserModel().map(IUserModel::getName));
        List<Integer> counts = collect(teacher.getObservableOfUserNumberChange());

        LiveRoom student = enter("s1", "Amy", LPConstants.LPUserType.Student);
        // Subscribed after the teacher entered, so the only arrival seen is Amy, and the count
        // reaches 2 on both clients.
        waitFor(() -> counts.contains(2));
        assertEquals(List.of("Amy"), userIn);
        waitFor(() -> student.getCurrentUserCount() == 2);

        List<String> kickedBy = collect(student.getObservableOfKickOut());
        // The kick names the student by number. The student's kick-out stream gives the kicker's
        // name, and the teacher sees Amy leave and the count fall back to 1.
        teacher.requestKickOutUser("s1");
        waitFor(() -> !kickedBy.isEmpty() && !userOut.isEmpty());
        assertEquals(List.of("Teacher Li"), kickedBy);
        assertEquals(List.of("Amy"), userOut);
        waitFor(() -> teacher.getCurrentUserCount() == 1);
    }

    @Test
    public void classAnnouncementAndForbids() {
        LiveRoom teacher = enter("t1", "Teacher Li", LPConstants.LPUserType.Teacher);
        LiveRoom student = enter("s1", "Amy", LPConstants.LPUserType.Student);
        List<Integer> starts = collect(student.getObservableOfClassStart());
        List<String> notices = collect(student.getObservableOfAnnouncementChange().map(model -> String.valueOf(((LPResRoomNoticeModel) model).content)));
        List<Boolean> selfForbid = collect(student.getObservableOfIsSelfChatForbid());
        List<Boolean> quickMute = collect(student.getObservableOfQuickMuteAllStudentMic());

        teacher.requestClassStart();
        // Each of these calls returns null when the request is accepted.
        assertNull(teacher.changeRoomAnnouncement("Today", "Chapter 3"));
        assertNull(teacher.requestForbidAllChat(true));
        assertNull(teacher.forbidChat(student.getCurrentUser(), 60));
        teacher.requestForbidAllAudio(true);
        teacher.requestForbidRaiseHand(true);
        teacher.quickMuteAllStudentMic(true);
        // One combined wait, because these broadcasts can arrive in any order.
        waitFor(() -> !starts.isEmpty() && notices.contains("Chapter 3") && student.isClassStarted() && student.getForbidAllChatStatus() && !selfForbid.isEmpty()
                && student.getForbidAllAudioStatus() && student.getForbidRaiseHandStatus() && !quickMute.isEmpty());
        // A single class start reaches the student, carrying the value 2.
        assertEquals(List.of(2), starts);
        assertEquals(List.of(true), selfForbid);
        // With a null argument, getForbidStatus is true for the forbidden student and false for
        // the teacher who set the forbids.
        assertTrue(student.getForbidStatus(null));
        assertFalse(teacher.getForbidStatus(null));

        // A later arrival gets the room's state, and asks for the announcement.
        LiveRoom late = enter("s2", "Ben", LPConstants.LPUserType.Student);
        // There is no waitFor here: Ben's room must already hold the class-start and forbid state
        // by the time launch success makes enter return.
        assertTrue(late.isClassStarted());
        assertTrue(late.getForbidAllChatStatus());
        // The late client receives the announcement only after calling requestAnnouncement, and
        // this time reads its title, "Today".
        List<String> lateNotices = collect(late.getObservableOfAnnouncementChange().map(model -> String.valueOf(((LPResRoomNoticeModel) model).title)));
        late.requestAnnouncement();
        waitFor(() -> lateNotices.contains("Today"));

        teacher.requestClassEnd();
        waitFor(() -> !late.isClassStarted());
    }

    @Test
    public void broadcastCloudRecordInteractionsAndSync() {
        LiveRoom teacher = enter("t1", "Teacher Li", LPConstants.LPUserType.Teacher);
        LiveRoom student = enter("s1", "Amy", LPConstants.LPUserType.Student);
        // All subscriptions are made before any request, so no early emission is missed.
        List<LPKVModel> broadcasts = collect(student.getObservableOfBroadcast());
        List<LPKVModel> cached = collect(student.getObservableOfBroadcastCache());
        List<Integer> invites = collect(student.getObservableOfSpeakInvite().map(model -> model.status));
        List<String> answers = collect(teacher.getObservableOfSpeakInviteRes().map(model -> model.reason));
        List<String> awards = collect(student.getObservableOfAward().map(model -> model.to));
        List<LPConstants.RoomLayoutMode> layouts = collect(student.getObservableOfRoomLayoutSwitch());
        List<LPPlayerViewUpdateModel> views = collect(student.getObservableOfPlayerViewUpdate());
        List<Map<String, String>> colors = collect(student.getObservableOfAuthPaintColor());
        List<List<LPQuestionPullResItem>> queues = collect(teacher.getObservableOfQuestionQueue());
        List<LPCloudRecordModel.LPRecordValueModel> records = collect(student.getObservableOfCloudRecordStatus2());

        // "vote" is sent with true and is later read back through requestBroadcastCache. Both
        // broadcasts also arrive live, which makes the size 2.
        assertNull(teacher.sendBroadcast("vote", "yes", true));
        assertNull(teacher.sendBroadcast("ping", 1, false));
        assertNull(teacher.requestCloudRecord(true));
        teacher.sendSpeakInvite(1);
        teacher.requestAward("s1", new HashMap<>());
        teacher.requestRoomLayoutSwitch(LPConstants.RoomLayoutMode.GALLERY);
        LPPlayerViewUpdateModel view = new LPPlayerViewUpdateModel();
        LPPlayerViewUpdateModel.PlayerPosition position = new LPPlayerViewUpdateModel.PlayerPosition();
        position.id = "s1";
        // A single position with id "s1"; the student reads it back through getPlayerViewUpdate.
        view.all = List.of(position);
        teacher.requestPlayerViewUpdate(view);
        teacher.requestAuthPaintColor(Map.of("s1", "#FF0000"));
        assertNull(student.sendQuestion("What is x?"));
        // The first round has to land before the second: the student answers an invitation it has
        // received, and the teacher loads questions after one has been sent.
        waitFor(() -> broadcasts.size() == 2 && !invites.isEmpty() && !awards.isEmpty() && !layouts.isEmpty() && !views.isEmpty()
                && !colors.isEmpty() && !records.isEmpty());
        // The reason "ready" reaches the teacher's speak-invite response stream.
        student.sendSpeakInviteReq("ready", true);
        assertNull(student.requestBroadcastCache("vote"));
        assertNull(teacher.loadMoreQuestions());
        waitFor(() -> !answers.isEmpty() && !cached.isEmpty() && !queues.isEmpty());

        assertEquals("yes", broadcasts.get(0).value.getAsString());
        assertEquals("yes", cached.get(0).value.getAsString());
        assertEquals(List.of(1), invites);
        assertEquals(List.of("ready"), answers);
        assertEquals(List.of("s1"), awards);
        assertEquals(LPConstants.RoomLayoutMode.GALLERY, student.getRoomLayoutSwitchSubscribe());
        assertEquals("s1", student.getPlayerViewUpdate().all.get(0).id);
        assertEquals("#FF0000", student.getAuthPaintColor().get("s1"));
        // Record status 1 from the stream matches getCloudRecordStatus being true.
        assertEquals(1, records.get(0).status);
        assertTrue(student.getCloudRecordStatus());
        assertEquals("What is x?", queues.get(0).get(0).content);

        // Stopping the record turns the student's status back to false.
        assertNull(teacher.requestCloudRecord(false));
        waitFor(() -> !student.getCloudRecordStatus());
    }

    @Test
    public void chatBetweenTwoClients() {
        LiveRoom teacher = enter("t1", "Teacher Li", LPConstants.LPUserType.Teacher);
        LiveRoom student = enter("s1", "Amy", LPConstants.LPUserType.Student);
        // Chat goes through each room's chat view model, not LiveRoom itself.
        List<IMessageModel> received = collect(teacher.getChatVM().getObservableOfReceiveMessage());

        student.getChatVM().sendMessage("hello");
        waitFor(() -> !received.isEmpty());
        assertEquals("hello", received.get(0).getContent());
        // The received message carries the sender's user and a Text type.
        assertEquals("Amy", received.get(0).getFrom().getName());
        assertEquals(LPConstants.MessageType.Text, received.get(0).getMessageType());
    }

    @Test
    public void quitReconnectAndSwitchRoom() {
        LiveRoom teacher = enter("t1", "Teacher Li", LPConstants.LPUserType.Teacher);
        LiveRoom student = enter("s1", "Amy", LPConstants.LPUserType.Student);
        List<LPError> errors = new ArrayList<>();
        // Every LPError the room reports is collected; the list must stay empty through reconnect,
        // switch and quit.
        student.setOnLiveRoomListener(errors::add);

        Launch reconnect = new Launch();
        List<Integer> reconnected = collect(student.getObservableOfReconnected());
        List<Boolean> forbids = collect(student.getObservableOfForbidAllAudioStatus());
        // Reconnect hands back the same LiveRoom object and emits 1 once. The forbid that follows
        // proves the new connection still gets broadcasts.
        student.reconnect(reconnect);
        waitFor(() -> reconnect.room != null);
        assertSame(student, reconnect.room);
        assertEquals(List.of(1), reconnected);
        teacher.requestForbidAllAudio(true);
        waitFor(() -> !forbids.isEmpty());

        Launch switched = new Launch();
        // switchRoom takes only a listener; the room it reports is still 1001.
        student.switchRoom(switched);
        waitFor(() -> switched.room != null);
        assertEquals(1001, switched.room.getRoomId());

        // Subscribed on the teacher after the switch, so the drop to 1 comes from the student's
        // quit.
        List<Integer> counts = collect(teacher.getObservableOfUserNumberChange());
        student.quitRoom();
        // isQuit is true as soon as quitRoom returns, before the teacher sees the count change.
        assertTrue(student.isQuit());
        waitFor(() -> counts.contains(1));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void globalSettingsAndWebRTCLogZip() throws Exception {
        // Passing null leaves the defaults in place, Product and VOICE_CALL, as the asserts show.
        LiveSDK.setDeployType(null);
        LiveSDK.setAudioOutput(null);
        assertEquals(LPConstants.LPDeployType.Product, LiveSDK.getDeployType());
        assertEquals(LPConstants.VoiceType.VOICE_CALL, LiveSDK.getAudioOutput());

        LogUtilTest.startAfresh(RuntimeEnvironment.getApplication());
        LiveRoom room = enter("s1", "Amy", LPConstants.LPUserType.Student);
        // A room entered under the Product deploy type reports a pro environment.
        assertTrue(room.isProEnvironment());
        List<String[]> zips = new ArrayList<>();
        LiveSDK.getWebRTCZipLog(RuntimeEnvironment.getApplication(), new com.baijiayun.bjyrtcsdk.Util.LogUtil.ZipFileListener() {
            @Override
            public void onZipFileReady(String[] zipFileList) {
                zips.add(zipFileList);
            }

            @Override
            public void onHandleLogError(com.baijiayun.bjyrtcsdk.Common.Errors error, Exception e) {
                // Any error while handling the logs fails the test with its message.
                fail(error.message);
            }
        });
        waitFor(() -> !zips.isEmpty());
        // The first file in the list handed over is a .zip.
        assertTrue(zips.get(0)[0].endsWith(".zip"));
    }
}
