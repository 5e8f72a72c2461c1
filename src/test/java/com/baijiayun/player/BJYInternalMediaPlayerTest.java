/*
 * Drives the BJYInternalMediaPlayer singleton through surface, texture, open and DLNA calls.
 * ShadowBJYInternalMediaPlayer records each engine call as text ending in " @" and the thread
 * name. setUp resets the shared state and records every display callback into display. The first
 * test follows a SurfaceView's lifecycle into the render thread, the 360 projection and the
 * engine. The second checks that a texture outlives its TextureView. The third checks that open
 * and DLNA start run off the calling thread.
 */
package com.baijiayun.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.baijiayun.nativelib.ShadowBJYInternalMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BJYInternalMediaPlayerTest {

    private BJYInternalMediaPlayer player;
    /**
     * Display events in arrival order, compared whole with expected lists.
     */
    private final List<String> display = new ArrayList<>();

    @Before
    public void setUp() {
        // The recorded calls are static, so they are cleared to keep one test's calls out of the
        // next.
        ShadowBJYInternalMediaPlayer.calls.clear();
        player = BJYInternalMediaPlayer.getInstance();
        // The instance is shared across tests, so a texture kept by the texture test is dropped
        // here; 360 VR is turned on for the projection check.
        player.mSurfaceTexture = null;
        player.set360VR(true);
        player.setDisplayCallback(new BJYInternalMediaPlayer.DisplayCallback() {
            public void surfaceCreated(SurfaceHolder holder) { display.add("surfaceCreated"); }
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { display.add("surfaceChanged " + width + "x" + height); }
            public void surfaceDestoryed(SurfaceHolder holder) { display.add("surfaceDestoryed"); }
            public void textureCreated(SurfaceTexture texture) { display.add("textureCreated"); }
            public void textureChanged(SurfaceTexture texture, int width, int height) { display.add("textureChanged " + width + "x" + height); }
            public void textureDestoryed(SurfaceTexture texture) { display.add("textureDestoryed"); }
        });
    }

    /** The engine calls, without the thread they came on. */
    private List<String> engineCalls() {
        // Removes the thread suffix: "open /sdcard/video.mp4 @T" becomes "open /sdcard/video.mp4".
        List<String> calls = new ArrayList<>();
        for (String call : ShadowBJYInternalMediaPlayer.calls)
            calls.add(call.substring(0, call.lastIndexOf(" @")));
        return calls;
    }

    @Test
    public void surfaceViewEventsReachEngineRenderThreadAndDisplay() {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        player.setSurfaceView(view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The handle is read once so the expected engine calls can name it.
        long handle = player.playerHandle;

        // Each registered callback is given surfaceCreated directly; the player's callback among
        // them must mark the render thread as having a surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        assertTrue(player.mRenderThread.hasSurface);
        // Size 640x360 reaches the render thread and sets a perspective for its aspect ratio.
        holder.emitSurfaceChanged(0, 640, 360);
        assertEquals(640, player.mRenderThread.width);
        assertEquals(360, player.mRenderThread.height);
        // a 16:9 perspective: x is scaled 9/16 of y
        assertEquals(9f / 16f, player.m360Director.projection[0] / player.m360Director.projection[5], 1e-5);
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceDestroyed(holder);
        assertFalse(player.mRenderThread.hasSurface);

        // The engine sees only create and destroy, not the size change, all with the same handle.
        assertEquals(List.of("SurfaceCreated " + handle, "SurfaceDestoryed " + handle), engineCalls());
        assertEquals(List.of("surfaceCreated", "surfaceChanged 640x360", "surfaceDestoryed"), display);
    }

    @Test
    public void textureSurvivesTextureViewRecreation() {
        TextureView first = new TextureView(RuntimeEnvironment.getApplication());
        player.setTextureView(first);
        SurfaceTexture texture = new SurfaceTexture(1);
        // The first view's texture arrives at 320x180, and its size change reaches the render
        // thread.
        first.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
        first.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 320, 180);
        assertEquals(320, player.mRenderThread.width);
        // The player keeps the texture, so the view must not release it and the engine keeps its surface.
        assertFalse(first.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture));

        TextureView second = new TextureView(RuntimeEnvironment.getApplication());
        // Laying the view out at 200x100 gives it the size that later reaches the render thread.
        second.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        second.layout(0, 0, 200, 100);
        player.setTextureView(second);
        second.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(2), 200, 100);
        // Running the main looper lets queued work finish, after which the second view holds the
        // first texture rather than the new one.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(texture, second.getSurfaceTexture());
        assertEquals(200, player.mRenderThread.width);
        assertEquals(100, player.mRenderThread.height);
        // One SurfaceCreated and no new textureCreated: the engine and display were not told of a
        // new surface when the view changed.
        assertEquals(List.of("SurfaceCreated " + player.playerHandle), engineCalls());
        assertEquals(List.of("textureCreated", "textureChanged 320x180"), display);
    }

    @Test
    public void opensAndStartsDlnaOnThreadsOfTheirOwn() throws Exception {
        player.openAsync("/sdcard/video.mp4");
        player.startDlna("uuid:renderer-1", "http://127.0.0.1/video.m3u8", "vid-7");
        // Waits at most 500 × 10 ms, about 5 s, for both calls to be recorded.
        for (int i = 0; i < 500 && ShadowBJYInternalMediaPlayer.calls.size() < 2; i++)
            Thread.sleep(10);

        assertTrue(engineCalls().containsAll(List.of("open /sdcard/video.mp4",
                "dlnaStart " + player.playerHandle + " uuid:renderer-1 http://127.0.0.1/video.m3u8 vid-7")));
        // Each recorded call must name a thread other than the test's own.
        for (String call : ShadowBJYInternalMediaPlayer.calls)
            assertFalse(call, call.endsWith("@" + Thread.currentThread().getName()));
        // isStartDlNA is expected to be 1 once startDlna has run.
        assertEquals(1, player.isStartDlNA);
    }
}
