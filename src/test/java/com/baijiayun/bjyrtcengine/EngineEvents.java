/*
 * Records every observer callback as an array whose first element is the method name and whose
 * rest are its arguments, and lets tests wait for these. next searches the list while advancing
 * Robolectric's main looper, nextReport discards old periodic reports first, and has checks
 * without waiting or removing. The list is copy-on-write, so events can be added while the test
 * thread iterates and removes. Static helpers reset the engine singleton, build argument maps from
 * key and value pairs, and run the looper.
 */
package com.baijiayun.bjyrtcengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The engine's observer in the tests: it keeps every event as {method, arguments...}.
 */
class EngineEvents extends BJYRtcEventObserver {
    /**
     * Each entry is {method, arg1, ...}; next removes an entry as it returns it, so no event is
     * taken twice.
     */
    final List<Object[]> events = new CopyOnWriteArrayList<>();

    /** The engine as a new process gets it: the singleton of an earlier test is dropped. */
    static BJYRtcEngineImpl newEngine() throws Exception {
        // Clears the private static mInstance by reflection, so getInstance builds a new engine
        // instead of returning one left by an earlier test.
        Field instance = BJYRtcEngine.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return BJYRtcEngine.getInstance(RuntimeEnvironment.getApplication());
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate: map("uid", "101", "roomid", "r1") gives {uid=101, roomid=r1}.
        // An odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Runs the main looper for a while of its clock, then gives the other threads a moment. */
    static void idle(Duration duration) {
        // idleFor runs the main-looper tasks due within the duration and moves Robolectric's clock
        // on by it; Duration.ZERO runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        try {
            // The 5 ms sleep gives other threads time to post to the looper or add events before
            // the next check.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Up to 2000 tries, each followed by a zero idle and a 5 ms sleep, give about 10 seconds of
     * real time before the last check.
     */
    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 2000; i++) {
            if (condition.getAsBoolean()) return true;
            idle(Duration.ZERO);
        }
        return condition.getAsBoolean();
    }

    /** Takes the first event of that method, running the main looper until it comes. */
    Object[] next(String method) {
        // A one-element array lets the lambda hand its result out, since a local captured by a
        // lambda must be effectively final.
        Object[][] found = new Object[1][];
        until(() -> {
            for (Object[] event : events) {
                // remove matches by equals, which for arrays is identity, so it removes exactly
                // this entry even when an equal event is also recorded.
                if (event[0].equals(method) && events.remove(event)) {
                    // The method name is dropped: onPublishResult(0, "101") comes back as {0,
                    // "101"}.
                    found[0] = Arrays.copyOfRange(event, 1, event.length);
                    return true;
                }
            }
            return false;
        });
        // On timeout the failure lists every event still recorded, to show what came instead.
        if (found[0] == null) fail(method + " never came in " + describe());
        return found[0];
    }

    private String describe() {
        StringBuilder text = new StringBuilder();
        for (Object[] event : events) text.append(Arrays.toString(event)).append(' ');
        return text.toString();
    }

    /** Drops the events of that method so far and takes the next one after a report period. */
    Object[] nextReport(String method) {
        // next takes the earliest match, so older reports would be returned before a fresh one.
        events.removeIf(event -> event[0].equals(method));
        // Two seconds of looper time lets the periodic report tasks run after the drop; next then
        // waits more if none has come yet.
        idle(Duration.ofSeconds(2));
        return next(method);
    }

    boolean has(String method, Object... args) {
        for (Object[] event : events) {
            // Arguments are compared element by element with equals, so has("onRtcLag", "102")
            // matches only an event with exactly that one argument.
            if (event[0].equals(method) && Arrays.equals(args, Arrays.copyOfRange(event, 1, event.length))) return true;
        }
        return false;
    }

    private void add(Object... event) {
        events.add(event);
    }

    @Override
    public void onEngineReady() {
        add("onEngineReady");
    }

    @Override
    public void onJoinRoomResult(int code) {
        add("onJoinRoomResult", code);
    }

    @Override
    public void onOccurError(BJYRtcErrors error) {
        // Only the error code is kept, so tests compare numbers rather than error objects.
        add("onOccurError", error.getErrCode());
    }

    @Override
    public void onDisconnected(int reason, String errMsg) {
        // The message is not recorded, only the reason.
        add("onDisconnected", reason);
    }

    @Override
    public void onAbnormalDisconnect(String errMsg, String uid) {
        // Only the uid is kept; the message is dropped.
        add("onAbnormalDisconnect", uid);
    }

    @Override
    public void onKickout(String description) {
        add("onKickout", description);
    }

    @Override
    public void onGetServersResult(Map<String, JSONArray> servers) {
        add("onGetServersResult", servers);
    }

    @Override
    public void onPhoneStatus(boolean isInCall) {
        add("onPhoneStatus", isInCall);
    }

    @Override
    public void onAudioVolumeIndication(HashMap<String, String> levels) {
        add("onAudioVolumeIndication", levels);
    }

    @Override
    public void onNetworkQuality(String uid, int upQuality, int downQuality) {
        add("onNetworkQuality", uid, upQuality, downQuality);
    }

    @Override
    public void onStreamLost(double videoLossRate, double audioLossRate) {
        add("onStreamLost", videoLossRate, audioLossRate);
    }

    @Override
    public void onRemoteStreamLost(String uid, double audioLossRate, double videoLossRate) {
        add("onRemoteStreamLost", uid, audioLossRate, videoLossRate);
    }

    @Override
    public void onLocalStreamStats(LocalStreamStats stats) {
        add("onLocalStreamStats", stats);
    }

    @Override
    public void onRemoteStreamStats(String uid, RemoteStreamStats stats) {
        add("onRemoteStreamStats", uid, stats);
    }

    @Override
    public void onPublishResult(int sessionType, String uid) {
        add("onPublishResult", sessionType, uid);
    }

    @Override
    public void onPublishServerReceived(String server) {
        add("onPublishServerReceived", server);
    }

    @Override
    public void onPublishFailed(int errorCode, String errorMsg, String serverAddress) {
        add("onPublishFailed", errorCode, errorMsg, serverAddress);
    }

    @Override
    public void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String uid, boolean isUpload) {
        add("onPublishFreeze", engineType, uid, isUpload);
    }

    @Override
    public void onUnpublishResult(int sessionType, String uid) {
        add("onUnpublishResult", sessionType, uid);
    }

    @Override
    public void onSubscribeResult(int sessionType, String uid, String reason) {
        add("onSubscribeResult", sessionType, uid, reason);
    }

    @Override
    public void onSubscribeFailed(String uid, int errorCode, String errorMsg, String serverAddress) {
        add("onSubscribeFailed", uid, errorCode, errorMsg, serverAddress);
    }

    @Override
    public void onUnsubscribeResult(int sessionType, String uid) {
        add("onUnsubscribeResult", sessionType, uid);
    }

    @Override
    public void onRtcLag(String uid) {
        add("onRtcLag", uid);
    }

    @Override
    public void onFirstFrameAvailable(String uid, int sessionType) {
        add("onFirstFrameAvailable", uid, sessionType);
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation, int sessionType, String uid) {
        add("onFrameResolutionChanged", width, height, rotation, sessionType, uid);
    }

    @Override
    public void onVideoResolution(int quality, String uid) {
        add("onVideoResolution", quality, uid);
    }

    @Override
    public void onRemoteVideoAvailable(String uid, int sessionType) {
        add("onRemoteVideoAvailable", uid, sessionType);
    }

    @Override
    public void onRemoteAudioAvailable(String uid, int sessionType) {
        add("onRemoteAudioAvailable", uid, sessionType);
    }

    @Override
    public void onScreenshotReady(String uid, String path) {
        add("onScreenshotReady", uid, path);
    }

    @Override
    public void onStreamInfo(HashMap<String, String> info) {
        add("onStreamInfo", info);
    }

    @Override
    public void onUserOffline_Agora(String uid, int reason) {
        add("onUserOffline_Agora", uid, reason);
    }

    @Override
    public void onUserJoined_Agora(String uid) {
        add("onUserJoined_Agora", uid);
    }

    @Override
    public void onTokenExpired_Agora() {
        add("onTokenExpired_Agora");
    }

    @Override
    public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object arg) {
        add("onVideoPreviewStateChanged_BJY", state, arg);
    }
}
