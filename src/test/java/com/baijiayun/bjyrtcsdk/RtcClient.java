package com.baijiayun.bjyrtcsdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.baijiayun.bjyrtcsdk.Common.Enums;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * One client as the program joins it: a LivePlayer and a JRPCRouter whose sessions connect to the
 * signalling server. Every observer call is kept as {observer name, method, arguments...}.
 */
public class RtcClient {
    /**
     * Passed to SFUSessionOptions as the report period. nextAfterReports advances the looper in
     * steps of this size.
     */
    static final int REPORT_PERIOD = 1000;

    /**
     * Observers can be called from worker and socket threads while find iterates. A copy-on-write
     * list never throws ConcurrentModificationException there.
     */
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    final String userId;
    final LivePlayer player;
    final JRPCRouter router;

    /** Joins room1 with a session for each token name given, on a device with one camera. */
    public RtcClient(String url, String userId, String... tokenNames) {
        this(url, "room1", userId, tokenNames);
    }

    public RtcClient(String url, String room, String userId, String[] tokenNames) {
        this.userId = userId;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The device gets one front-facing camera at index 0 for LivePlayer to open.
        ShadowCamera.addCameraInfo(0, front);
        player = new LivePlayer(RuntimeEnvironment.getApplication(), true, new BJYVideoEncConfig(),
                LivePlayer.CodecSupported.VP8, observer(LivePlayerObserver.class, "player"));
        // The router is built only after the player reports ready.
        next("player", "ready");
        router = new JRPCRouter("secret" + userId, userId);
        Map<String, Object> tokens = new HashMap<>();
        for (String name : tokenNames) {
            // Each token name gets its own observer, so events from several sessions stay apart by
            // name.
            router.setEventHandler(observer(SFUSessionObserver.class, name), name);
            tokens.put(name, "secret-" + name);
        }
        // "n" + userId is the name that appears in the stats log lines.
        router.initSessionGroup(tokens, new SFUSessionOptions(url, "n" + userId, REPORT_PERIOD), 5000, player, room);
    }

    public SFUSession session(String name) {
        return router.getSFUSessionGroup().get(name);
    }

    /** Runs a call on the player's worker thread, where the sessions set up their peers. */
    void onWorker(Runnable call) {
        player.getExecutor().execute(call);
    }

    public AsyncTaskEvents task(String name) {
        return observer(AsyncTaskEvents.class, name);
    }

    private <T> T observer(Class<T> type, String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered here and not recorded. equals compares identity,
            // hashCode is 0 and toString gives the name, so proxies can sit in maps and be printed
            // without a NullPointerException from unboxing.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : name;
            }
            // The event layout is {observer name, method name, arguments...}.
            Object[] event = new Object[2 + (args == null ? 0 : args.length)];
            event[0] = name;
            event[1] = method.getName();
            if (args != null) System.arraycopy(args, 0, event, 2, args.length);
            events.add(event);
            // Returning null only works for void or object-returning methods. A primitive return
            // type would throw.
            return null;
        }));
    }

    /** Takes the first event of that observer and method, running the main looper until it comes. */
    public Object[] next(String name, String method) {
        // 1000 rounds, each sleeping at least 10 ms, give a waiting time of at least 10 seconds
        // before failing.
        for (int i = 0; i < 1000; i++) {
            Object[] event = find(name, method);
            if (event != null) {
                // The event is removed, so the next call returns the next occurrence in arrival
                // order.
                events.remove(event);
                return Arrays.copyOfRange(event, 2, event.length);
            }
            idle(Duration.ZERO);
        }
        // The remaining events are listed to show what came instead.
        fail(userId + " never got " + name + "." + method + " in " + describe());
        // This line is never reached because fail throws. The compiler still needs a return.
        return null;
    }

    Object[] find(String name, String method) {
        for (Object[] event : events) {
            if (event[0].equals(name) && event[1].equals(method)) return event;
        }
        return null;
    }

    /** Runs the main looper for a while of its clock, then gives the other threads a moment. */
    static void idle(Duration duration) {
        // ZERO runs only the tasks due now. A longer duration moves the looper clock forward and
        // runs the delayed tasks too.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        try {
            // A real sleep lets executor and socket threads progress, because the looper clock
            // does not drive them.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) idle(Duration.ZERO);
        assertTrue(condition.getAsBoolean());
    }

    /** Lets report periods go by until the event comes. */
    Object[] nextAfterReports(String name, String method) {
        // Up to 20 report periods are tried, each followed by up to 20 plain idles. next still
        // waits and fails with the event list.
        for (int i = 0; i < 20 && find(name, method) == null; i++) {
            idle(Duration.ofMillis(REPORT_PERIOD));
            for (int j = 0; j < 20 && find(name, method) == null; j++) idle(Duration.ZERO);
        }
        return next(name, method);
    }

    private String describe() {
        StringBuilder text = new StringBuilder();
        for (Object[] event : events) text.append(event[0]).append('.').append(event[1]).append(' ');
        return text.toString();
    }

    public void close() {
        // The router's sessions were given the player, so they are disposed first.
        router.dispose();
        player.dispose();
    }

    static Enums.BJYSessionType camera() {
        return Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
    }
}
