package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.baijiayun.bjyrtcsdk.Stream.AbstractStream;

import org.webrtc.RendererCommon;

/**
 * A view that a stream's video is rendered into: a WebRTC renderer of this SDK, or the surface
 * view of another engine, which renders into it itself.
 */
public class VideoPlayer {
    private final View mView;
    private final TextureViewRenderer mRenderer;

    /**
     * A local view shows the camera; a TextureView is drawn in the order of the view tree, so it
     * needs no overlay order and both kinds are made alike.
     */
    public VideoPlayer(Context context, boolean isLocalView) {
        // Both kinds of local and remote view get a TextureViewRenderer; isLocalView makes no
        // difference here.
        mRenderer = new TextureViewRenderer(context);
        mView = mRenderer;
    }

    public VideoPlayer(SurfaceView view) {
        mView = view;
        // With no renderer, every setter below does nothing for this view.
        mRenderer = null;
    }

    public View getRenderView() {
        return mView;
    }

    /** The WebRTC renderer; null for another engine's view. */
    public TextureViewRenderer getRenderer() {
        return mRenderer;
    }

    public void setMirror(boolean mirror) {
        if (mRenderer != null) {
            mRenderer.setMirror(mirror);
        }
    }

    /** Another engine scales the picture in its own view, so only the WebRTC renderer takes these. */
    public void setScalingType(RendererCommon.ScalingType type) {
        if (mRenderer != null) {
            mRenderer.setScalingType(type);
        }
    }

    public void setEnableHardwareScaler(boolean enable) {
        if (mRenderer != null) {
            mRenderer.setEnableHardwareScaler(enable);
        }
    }

    public void setRendererEvents(RendererCommon.RendererEvents events) {
        if (mRenderer != null) {
            mRenderer.setRendererEvents(events);
        }
    }

    /** Hands the frame shown now, or the next one, to the callback as a bitmap. */
    public void captureFrame(AbstractStream.CaptureCallback callback) {
        if (mRenderer != null) {
            // A scale-1 listener, so the bitmap has the frame's full size. Another engine's view
            // never calls back.
            mRenderer.addFrameListener(new VideoPlayerFrameCaptureListener(this, callback));
        }
    }

    public void dispose() {
        if (mRenderer != null) {
            // Only the SDK's renderer is released; another engine's SurfaceView is left to that
            // engine.
            mRenderer.release();
        }
    }
}
