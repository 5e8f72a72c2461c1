package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Shows the frames of a video track in a TextureView: the TextureView twin of WebRTC's
 * SurfaceViewRenderer. Its EGL surface follows the view's SurfaceTexture. It tells its events of
 * the first frame and of each new frame size; fit scaling keeps the frame's aspect inside the view,
 * balanced fills it.
 */
public class TextureViewRenderer extends TextureView implements TextureView.SurfaceTextureListener, VideoSink {
    private final EglRenderer eglRenderer = new EglRenderer("TextureViewRenderer");
    private boolean initialized;
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean hardwareScaler;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public TextureViewRenderer(Context context) {
        super(context);
        // The EGL surface is made and released with this view's SurfaceTexture, in the callbacks
        // below.
        setSurfaceTextureListener(this);
    }

    /** Renders with the shared EGL context; later calls do nothing. */
    public synchronized void init(EglBase.Context sharedContext) {
        if (!initialized) {
            initialized = true;
            // Guarded by the flag, so a second init with another context is ignored rather than
            // re-initialising the renderer.
            eglRenderer.init(sharedContext, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        }
    }

    public void setMirror(boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    public void setRendererEvents(RendererCommon.RendererEvents events) {
        rendererEvents = events;
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        scalingType = type;
        // onMeasure depends on the scaling type, so the view has to be measured again.
        requestLayout();
    }

    /** With the hardware scaler the surface keeps the frame's size and the view scales it. */
    public void setEnableHardwareScaler(boolean enable) {
        hardwareScaler = enable;
    }

    void addFrameListener(EglRenderer.FrameListener listener) {
        // A scale of 1 hands listeners frames at full resolution.
        eglRenderer.addFrameListener(listener, 1f);
    }

    public void release() {
        eglRenderer.release();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        eglRenderer.onFrame(frame);
        // Read once, so a listener swapped out on another thread cannot turn null between the
        // check and the call.
        RendererCommon.RendererEvents events = rendererEvents;
        // Never reset, so onFirstFrameRendered fires once for the life of this renderer.
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) events.onFirstFrameRendered();
        }
        // Rotated size: a 640x480 frame at 90 degrees reports 480x640. A change of rotation alone
        // is also reported.
        if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            if (events != null) events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
            // onFrame runs on the sender's thread, while buffer size and layout must change on the
            // UI thread.
            post(() -> {
                // With the hardware scaler the surface takes the frame's size and the view
                // stretches it. Without it, the surface keeps the view's size.
                if (hardwareScaler && getSurfaceTexture() != null) getSurfaceTexture().setDefaultBufferSize(frameWidth, frameHeight);
                requestLayout();
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only fit scaling reshapes the view. Before the first frame the size is 0, which would
        // divide by zero below.
        if (scalingType != RendererCommon.ScalingType.SCALE_ASPECT_FIT || frameWidth == 0 || frameHeight == 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Compares aspects by cross-multiplying in long, so the products cannot overflow.
        if ((long) width * frameHeight > (long) height * frameWidth) {
            // Example: a 1000x1000 view with 640x480 frames takes the else branch, 1000*480/640 =
            // 750, giving 1000x750.
            width = height * frameWidth / frameHeight;
        } else {
            height = width * frameHeight / frameWidth;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface exists only from here until onSurfaceTextureDestroyed.
        eglRenderer.createEglSurface(surface);
    }

    /** Waits until the renderer has let go of the surface, which the view then releases. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Blocks the UI thread until the render thread has dropped the EGL surface. Returning true
        // then lets the view release the SurfaceTexture.
        CountDownLatch latch = new CountDownLatch(1);
        eglRenderer.releaseEglSurface(new TextureViewRendererCountDownTask(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt it stops waiting and restores the flag, so the surface may be released
            // before the renderer is done with it.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
