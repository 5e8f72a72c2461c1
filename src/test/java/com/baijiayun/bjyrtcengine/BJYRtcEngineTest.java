/*
 * Covers choosing the engine type and zipping the logs. initEngine refuses an empty map and a map
 * without engine_type. It also refuses the BJY_ENGINE_TYPE_AGORA and BJY_ENGINE_TYPE_TENCENT types
 * when appId is missing. The Tencent type with an appId but no token starts and then refuses the
 * join, and a later initEngine with the BJY type switches the engine over. The second test causes
 * a refused init and checks that getZipLogFile puts that refusal into a zip under bjyLogZip.
 */
package com.baijiayun.bjyrtcengine;

import static com.baijiayun.bjyrtcengine.EngineEvents.map;
import static org.junit.Assert.*;

import android.app.Application;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.LogUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BJYRtcEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theEngineTypeIsChosenAndMapsWithoutTheirKeysAreRefused() throws Exception {
        BJYRtcEngineImpl engine = EngineEvents.newEngine();
        // After newEngine resets the singleton, getInstance must keep returning that same new
        // object.
        assertSame(engine, BJYRtcEngine.getInstance(app));
        assertFalse(engine.initEngine(new HashMap<>()));
        // A refused init without engine_type still reports the BJY type.
        assertEquals(BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY, engine.getEngineType());
        assertFalse(engine.initEngine(map("appId", 1400000001.0)));
        assertFalse(engine.initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_AGORA, "token", "t")));
        assertFalse(engine.initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, "token", "sig")));

        // Without a user signature the engine starts, but the room is refused.
        assertTrue(engine.initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, "appId", 1400000001.0)));
        assertEquals("LiteAVSDK_TRTC_7_1_8771", engine.getSdkVersion());
        EngineEvents events = new EngineEvents();
        engine.setRtcEngineObserver(events);
        engine.joinRoom(map("uid", "101", "roomid", "r1"));
        // Without a token the join is reported with -1 instead of 0.
        assertEquals(-1, events.next("onJoinRoomResult")[0]);

        assertTrue(engine.initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY)));
        assertEquals(BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BJY, engine.getEngineType());
        events.next("onEngineReady");
        engine.dispose();
    }

    @Test
    public void theEngineLogsAreZipped() throws Exception {
        // The finally turns writing logs to file off again whatever the test's outcome, so later
        // tests do not keep writing.
        LogUtilTest.startAfresh(app);
        try {
            assertFalse(EngineEvents.newEngine().initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT)));
            BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
            BJYRtcEngine.getZipLogFile(app, new BJYRtcEngine.ZipFileListener() {
                @Override
                public void onZipFileReady(String[] files) {
                    results.add(files);
                }

                @Override
                public void onHandleLogError(Errors err, Exception exception) {
                    results.add(err);
                }
            });
            // If the listener reports an error instead of file names, the cast fails and the test
            // stops; a timeout gives null and fails on zips[0].
            String[] zips = (String[]) results.poll(10, TimeUnit.SECONDS);
            try (ZipFile zip = new ZipFile(new File(app.getExternalFilesDir(null), "bjyLogZip/" + zips[0]))) {
                ZipEntry log = zip.entries().nextElement();
                String text = new String(zip.getInputStream(log).readAllBytes());
                assertTrue(text, text.contains("6/TcAdapter:Not set AppId, cannot init RtcEngine"));
            }
        } finally {
            LogUtil.setIs2Write(false);
        }
    }
}
