/*
 * Checks that AliYunLogHelper batches logs and posts them to a local LogStoreServer. A fresh
 * singleton is built on a thread without a looper and is configured with a topic, a source, tags
 * and the store's host. Logs below its level are dropped and the rest are collected from any
 * thread. After 30 virtual seconds on a TestScheduler, one batch is posted, and a log added during
 * the upload stays behind for the next batch.
 */
package com.baijiayun.livecore.alilog;

import static org.junit.Assert.*;

import com.baijiayun.livecore.context.LiveRoomTest;
import com.baijiayun.standin.LogStoreServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AliYunLogHelperTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A new helper, made on a thread with no looper, as engine threads are. */
    private static AliYunLogHelper newHelperOffTheMainThread() throws Exception {
        // Clears the static singleton by reflection, so getInstance builds a new helper under this
        // test's scheduler instead of reusing an earlier one.
        Field instance = AliYunLogHelper.class.getDeclaredField("aliYunLogHelper");
        instance.setAccessible(true);
        instance.set(null, null);
        AliYunLogHelper[] helper = new AliYunLogHelper[1];
        // A one-element array holds the result, because a lambda cannot assign a local variable.
        Thread thread = new Thread(() -> helper[0] = AliYunLogHelper.getInstance());
        thread.start();
        // join makes the helper written on that thread visible here before it is returned.
        thread.join();
        return helper[0];
    }

    @Test
    public void batchesLogsAndPostsThemToTheLogStore() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Installed before the helper is built, so its upload timer runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        LogStoreServer store = new LogStoreServer();
        AliYunLogHelper helper = newHelperOffTheMainThread();
        helper.setTopic("live").setSource("android").setTags(Map.of("room", "1001"));
        helper.setConfig(store.host(), 1);

        // The verbose log falls below the level and is dropped; the debug and error logs, the
        // latter from another thread, make 2.
        helper.addVerboseLog("below the level");
        helper.addDebugLog("one");
        Thread engine = new Thread(() -> helper.addErrorLog("two"));
        engine.start();
        engine.join();
        LiveRoomTest.waitFor(() -> helper.logListOfMap.size() == 2);

        // Advancing 30 seconds starts the upload.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        LiveRoomTest.waitFor(() -> helper.isReporting);
        // Added while the upload is running, so it is left out of that batch.
        helper.addDebugLog("during the upload");
        LiveRoomTest.waitFor(() -> !helper.isReporting);
        store.stop();

        // Each post is recorded as a path and a JSON body with topic, source, tags and logs.
        assertEquals("/logstores/live-log/track", store.posts.get(0)[0]);
        JsonObject batch = JsonParser.parseString(store.posts.get(0)[1]).getAsJsonObject();
        assertEquals("live", batch.get("__topic__").getAsString());
        assertEquals("android", batch.get("__source__").getAsString());
        assertEquals("1001", batch.getAsJsonObject("__tags__").get("room").getAsString());
        JsonArray logs = batch.getAsJsonArray("__logs__");
        assertEquals(2, logs.size());
        assertEquals("one", logs.get(0).getAsJsonObject().get("msg").getAsString());
        // The error log is marked with the info_type "错误日志".
        assertEquals("错误日志", logs.get(1).getAsJsonObject().get("info_type").getAsString());
        // Only the log added during the upload remains, and the backup list is empty.
        assertEquals(1, helper.logListOfMap.size());
        assertEquals("during the upload", helper.logListOfMap.get(0).get("msg"));
        assertTrue(helper.backupLogList.isEmpty());
    }
}
