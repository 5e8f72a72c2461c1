/*
 * Checks the BJY_ENGINE_TYPE_AGORA engine under Robolectric. Its canvas is a SurfaceView that is
 * also its render view, and a join is reported with code 0. After preview and publish it sends 15
 * frames per second. A call taken on the phone stops the sent frames until it is hung up, with
 * onPhoneStatus reporting both changes and audio still attached afterwards.
 */
package com.baijiayun.bjyrtcengine;

import static com.baijiayun.bjyrtcengine.EngineEvents.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgoraAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EngineEvents events = new EngineEvents();
    private BJYRtcEngineImpl engine;

    @After
    public void tearDown() {
        engine.dispose();
    }

    /**
     * nextReport drops older stats and waits a report period, so fpsSent reflects the state after
     * the preceding step.
     */
    private int fpsSent() {
        return ((BJYRtcEventObserver.LocalStreamStats) events.nextReport("onLocalStreamStats")[0]).fpsSent;
    }

    @Test
    public void previewInTheRendererViewAndCameraBackAfterACall() throws Exception {
        engine = EngineEvents.newEngine();
        engine.setRtcEngineObserver(events);
        assertTrue(engine.initEngine(map("engine_type", BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_AGORA, "appId", "agora-app", "token", "t")));
        BJYRtcEngine.BJYVideoCanvas canvas = engine.createVideoCanvas(true);
        assertTrue(canvas.getCanvas() instanceof SurfaceView);
        assertSame(canvas.getCanvas(), canvas.getRenderView());
        assertEquals(0, engine.joinRoom(map("uid", "101", "roomid", "r1")));
        assertEquals(0, events.next("onJoinRoomResult")[0]);
        engine.startPreview(canvas);
        engine.publish(true, true);
        assertEquals(15, fpsSent());

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Robolectric's shadow telephony manager passes the new call state to the engine's phone
        // listener.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(true, events.next("onPhoneStatus")[0]);
        assertEquals(0, fpsSent());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(false, events.next("onPhoneStatus")[0]);
        assertEquals(15, fpsSent());
        assertTrue(engine.isAudioAttached());
    }
}
