/*
 * Drives the live-push singleton TeaMediaLive and the camera singleton TeaMediaCamera under
 * Robolectric. ShadowTeaMediaLive records what reaches the publisher, and ShadowCamera stands in
 * for the hardware with a back camera (id 0) and a front camera (id 1). The same instances live
 * across tests, so tearDown stops the preview, stops the push and uninitialises; without that, the
 * next test's init would fail. The tests cover the session lifecycle, the camera controls, NV21
 * conversion with scaling and frame dropping, and the millisecond clock.
 */
package com.baijiayun.teamedialive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import com.baijiayun.nativelib.ShadowTeaMediaLive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TeaMediaLiveTest {

    private final TeaMediaLive live = TeaMediaLive.getInstance();
    private final TeaMediaCamera camera = TeaMediaCamera.getInstance();
    /**
     * The shadow exposes what the publisher received: the info, the started flag, the record path
     * and the detach count.
     */
    private final ShadowTeaMediaLive publisher = Shadow.extract(live);

    @Before
    public void setUp() {
        // Ids 0 and 1 let the rotation test find the other camera as 1 minus the opened id.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @After
    public void tearDown() {
        // uninit comes last because init refuses while already initialised, as the first test
        // checks.
        camera.stopPreview();
        live.stop();
        live.uninit();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void pushSessionRunsInitStartRecordStopUninitInOrder() throws Exception {
        TeaMediaLiveInfo info = new TeaMediaLiveInfo();
        info.isOpenFilter = true;
        assertTrue(live.init(info));
        // A second init while initialised fails and keeps the first info, which the next line
        // checks by identity.
        assertFalse(live.init(new TeaMediaLiveInfo()));
        assertSame(info, publisher.info);
        // isOpenFilter in the info turns the camera's beauty filter on at init.
        assertTrue(camera.mIsShowBeautyFace);

        assertEquals(0, live.start());
        assertTrue(live.getIsStartOK() && publisher.started);
        assertEquals(0, live.record("/sdcard/live.flv"));
        assertEquals("/sdcard/live.flv", publisher.recordPath);
        assertEquals(0, live.save());

        // The thread is taken before stop so the test joins exactly the thread that stop ends.
        TeaMediaThread thread = live.getMediaThread();
        live.stop();
        thread.join(5000);
        assertFalse(publisher.started || thread.isAlive());
        assertEquals(1, publisher.detaches);
        live.uninit();
        // After uninit the shadow holds no info, and the same info can initialise again.
        assertNull(publisher.info);
        assertTrue(live.init(info));
    }

    @Test
    public void cameraControlsReachTheCamera() {
        TeaMediaLiveInfo info = new TeaMediaLiveInfo();
        info.isMirrorMode = true;
        live.init(info);
        // A real activity lets setActivity set FLAG_KEEP_SCREEN_ON on its window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        live.setActivity(activity);
        // Push size 120x160 at 14 fps; which camera opens first is left to the code, so the checks
        // compare against its facing.
        camera.startPreview(new GLSurfaceView(activity), 120, 160, 14);
        Preview preview = camera.mRenderer.getPreview();
        int first = ShadowCamera.getLastOpenedCameraId();
        // only the front camera opens mirrored
        assertEquals(camera.mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, preview.mirror);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        live.rotateCamera();
        assertEquals(1 - first, ShadowCamera.getLastOpenedCameraId());
        assertEquals(camera.mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, preview.mirror);
        // An explicit mirror setting overrides the facing rule.
        live.setPreviewMirrorMode(!preview.mirror);
        assertEquals(camera.mCameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT, preview.mirror);

        live.toggleCameraFlashLight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.camera.getParameters().getFlashMode());
        live.toggleCameraFlashLight();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.camera.getParameters().getFlashMode());

        // This info leaves isOpenFilter unset, so the first toggle turns beauty on.
        live.toggleFilterMode();
        assertTrue(camera.mIsShowBeautyFace);
        live.toggleFilterMode();
        assertFalse(camera.mIsShowBeautyFace);
    }

    @Test
    public void previewFramesAreConvertedScaledAndEncodedAtTheMeasuredRate() throws Exception {
        TeaMediaLiveInfo info = new TeaMediaLiveInfo();
        info.isOpenFilter = true;
        live.init(info);
        List<byte[]> encoded = new CopyOnWriteArrayList<>();
        // The instance is not kept: the test relies on construction alone for putYuvData to
        // receive each frame sent to encoding.
        new TeaMediaLiveEncode(TeaMediaLiveEncode.CODEC_TYPE_V) {
            @Override
            public int putYuvData(byte[] data, long timestamp) {
                encoded.add(data);
                return 0;
            }
        };
        // A 120x160 push takes the 320x240 capture, scaled to 160x120.
        camera.startPreview(new GLSurfaceView(RuntimeEnvironment.getApplication()), 120, 160, 14);
        assertEquals(320, camera.vsize.width);
        live.start();

        // 76800 luma bytes then 38400 interleaved chroma bytes; luma at column x is x/2, so after
        // halving the width, output column x holds x.
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < 320 * 240; i++)
            nv21[i] = (byte) (i % 320 / 2);
        // NV21 puts V before U in each pair, so V is 10 and U is 20.
        for (int i = 320 * 240; i < nv21.length; i += 2) {
            nv21[i] = 10;
            nv21[i + 1] = 20;
        }
        // 15 frames in 700 ms measure 21 fps against 14 to encode: from then on every third
        // frame is dropped (frames 15, 18, ..., 30).
        for (int i = 0; i < 30; i++) {
            shadowOf(camera.camera).invokePreviewCallback(nv21);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        for (int i = 0; i < 500 && encoded.size() < 24; i++)
            Thread.sleep(10);
        live.stop();
        live.getMediaThread().join(5000);
        // 30 frames minus the 6 dropped (15, 18, 21, 24, 27, 30) leaves 24.
        assertEquals(24, encoded.size());

        // I420 at 160x120: 19200 luma bytes, then a 4800-byte U plane of 20 and a 4800-byte V
        // plane of 10.
        byte[] expected = new byte[160 * 120 * 3 / 2];
        for (int i = 0; i < 160 * 120; i++)
            expected[i] = (byte) (i % 160);
        Arrays.fill(expected, 160 * 120, 160 * 150, (byte) 20);
        Arrays.fill(expected, 160 * 150, expected.length, (byte) 10);
        // Only the leading I420 bytes are compared; index 23 is the last frame.
        assertArrayEquals(expected, Arrays.copyOf(encoded.get(23), expected.length));
        byte[] previewY = new byte[160 * 120];
        camera.mRenderer.getPreview().mGLYBuffer.get(previewY);
        assertArrayEquals(Arrays.copyOf(expected, previewY.length), previewY);
    }

    @Test
    public void millisecondClockKeepsTime() throws Exception {
        // Each pass advances the Robolectric clock by one second and gives MillisecondClock about
        // a second of real time to follow; the second pass shows it keeps tracking.
        for (int second = 0; second < 2; second++) {
            long expected = MillisecondClock.CLOCK.now() + 1000;
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            for (int i = 0; i < 200 && MillisecondClock.CLOCK.now() < expected; i++)
                Thread.sleep(5);
            assertTrue(MillisecondClock.CLOCK.now() >= expected);
        }
    }
}
