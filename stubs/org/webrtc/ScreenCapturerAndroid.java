/*
 * Keeps only the observer and reports start and stop; nothing is captured, unlike WebRTC's, which
 * projects the screen.
 */
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

/** Stand-in for WebRTC's ScreenCapturerAndroid (needs MediaProjection, cannot run on a JVM). */
public class ScreenCapturerAndroid {
    private CapturerObserver observer;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    public void startCapture(int width, int height, int framerate) {
        observer.onCapturerStarted(true);
    }

    public void stopCapture() {
        observer.onCapturerStopped();
    }

    public void dispose() {
    }
}
