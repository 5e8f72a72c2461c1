package com.baijiayun.teamedialive;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import com.baijiayun.player.DLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The camera of live push: its NV21 preview frames are converted to YUV420P, scaled down to the
 * push size and filtered (native image functions), then drawn by the GL preview and handed to
 * the video encoder at the encoder's rate.
 */
public class TeaMediaCamera {
    private static final String TAG = "TeaMediaCamera";
    private static final float BEAUTY_SIGMA = 10f;
    /**
     * There is one camera for the process, shared through getInstance.
     */
    private static TeaMediaCamera instance = null;

    /**
     * camera is null while the camera is not open.
     */
    Camera camera;
    final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    final GLRenderer mRenderer = new GLRenderer(new CameraReadyListener(this));
    // The front camera comes first in a live push.
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Activity mActivity;

    Camera.Size vsize;
    int max_width;
    int pic_width;
    int pic_height;
    int viewBufferWidth;
    int viewBufferHeight;
    ByteBuffer yuv420Buffer;
    ByteBuffer viewBuffer;
    ByteBuffer beautyBuffer;

    boolean isUseOurBeauty = true;
    boolean mIsShowBeautyFace = false;
    float beautySigema = BEAUTY_SIGMA;
    private boolean mDefaultMirror = false;
    private int mColor = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

    int previewFrameTimes;
    int willEncodeFrameTimes;
    int encodeFrameFPS;
    // No frame is dropped until the preview rate has been measured.
    int dropPreviewTimesBase = 10000;
    private int dropFrameTimes;
    long firstPreviewTime;
    long lastPreviewTime;
    long firstWillEncodeTime;
    long lastWillEncodeTime;

    public synchronized static TeaMediaCamera getInstance() {
        if (instance == null) {
            instance = new TeaMediaCamera();
        }
        return instance;
    }

    /** Starts capture for a push of width x height (portrait) at fps, previewed in view. */
    public void startPreview(GLSurfaceView view, int width, int height, int fps) {
        pic_width = width;
        pic_height = height;
        // Landscape frames wider than the push size are scaled down to it.
        max_width = height;
        encodeFrameFPS = fps;
        openCamera();
        view.setEGLContextClientVersion(2);
        view.setRenderer(mRenderer);
        if (mActivity != null)
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopPreview() {
        releaseCamera();
        if (mActivity != null)
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void openCamera() {
        Camera.getCameraInfo(mCameraId, mCameraInfo);
        camera = Camera.open(mCameraId);
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // the smallest capture that covers the push size
            if (size.width >= pic_height && size.height >= pic_width && (best == null || size.width < best.width))
                best = size;
        }
        // When no supported size covers the push size, the camera keeps its default preview size.
        if (best != null)
            params.setPreviewSize(best.width, best.height);
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);
        // The size is read back from the parameters, so it is the size actually in effect.
        vsize = params.getPreviewSize();
        // NV21 and YUV420P both take 1.5 bytes per pixel. For example, 1280x720 gives 1382400
        // bytes.
        yuv420Buffer = ByteBuffer.allocate(vsize.width * vsize.height * 3 / 2);
        viewBuffer = ByteBuffer.allocate(pic_width * pic_height * 3 / 2);
        // This buffer is sized for the larger of the two frames, so either one fits.
        beautyBuffer = ByteBuffer.allocate(Math.max(yuv420Buffer.capacity(), viewBuffer.capacity()));
        previewFrameTimes = 0;
        willEncodeFrameTimes = 0;
        // Mirroring is applied only to a front camera, and only when the default mirror is set.
        setMirrorMode(mDefaultMirror && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        camera.setPreviewCallback(new PreviewFrameCallback(this));
        // Until the renderer has its surface texture, the preview is not started here.
        if (mRenderer.getSurfaceTexture() != null) {
            setCameraPreviewTexture();
            mRenderer.adjustImageRotation(mCameraInfo.orientation);
        }
    }

    private void releaseCamera() {
        if (camera == null)
            return;
        // The callback is removed before stopPreview, so no frame arrives while the camera is
        // being released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    void setCameraPreviewTexture() {
        try {
            camera.setPreviewTexture(mRenderer.getSurfaceTexture());
        } catch (IOException e) {
            DLog.e(TAG, "setPreviewTexture failed: " + e.getMessage());
        }
        camera.startPreview();
        // autoFocus throws a RuntimeException when focusing cannot start. That is only logged, and
        // the preview keeps running.
        try {
            camera.autoFocus(new AutoFocusHandler(this));
        } catch (RuntimeException e) {
            DLog.e(TAG, "autoFocus failed: " + e.getMessage());
        }
    }

    /** Hands a frame to the video encoder, dropping one in every dropPreviewTimesBase. */
    void onGetBeautyVideoFrame(byte[] frame, int width, int height) {
        // With the base at 10000, one frame in 10000 is dropped; with a base of 3, every third
        // frame is dropped. If the counter wraps to negative, the remainder test still holds.
        if (++dropFrameTimes % dropPreviewTimesBase == 0)
            return;
        TeaMediaLive live = TeaMediaLive.getInstance();
        // Frames that arrive before the push has started are discarded.
        if (!live.getIsStartOK())
            return;
        // The conversion happens in place, so the caller's frame holds NV12 afterwards.
        if (mColor == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
            toSemiPlanar(frame, width * height);
        long timeStamp = MillisecondClock.CLOCK.now();
        if (live.getAsyncEncode())
            live.getMediaThread().putVideoFrame(frame, timeStamp);
        else if (live.getVideoEncode() != null)
            live.getVideoEncode().putYuvData(frame, timeStamp);
    }

    /** YUV420P to NV12 in place: the U and V planes become one plane of UV pairs. */
    private static void toSemiPlanar(byte[] frame, int ySize) {
        // Both chroma planes are copied first because the interleaving overwrites them. For
        // 640x360, ySize is 230400, U is 57600 bytes at 230400, and V starts at 288000.
        byte[] u = Arrays.copyOfRange(frame, ySize, ySize + ySize / 4);
        byte[] v = Arrays.copyOfRange(frame, ySize + ySize / 4, ySize + ySize / 2);
        for (int i = 0; i < u.length; i++) {
            frame[ySize + 2 * i] = u[i];
            frame[ySize + 2 * i + 1] = v[i];
        }
    }

    public void rotateCamera() {
        // The camera id cycles through the cameras, for example 0, 1, 0 with two. A closed camera
        // takes the new id at its next open.
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void toggleCameraFlashLight() {
        // This needs an open camera.
        Camera.Parameters params = camera.getParameters();
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
    }

    public void toggleFilterMode() {
        mIsShowBeautyFace = !mIsShowBeautyFace;
    }

    public void setShowBeautyFace(boolean show) {
        mIsShowBeautyFace = show;
    }

    /** Whether the front camera's preview is mirrored when it opens. */
    public void setDefaultMirrorMode(boolean mirror) {
        mDefaultMirror = mirror;
    }

    public void setMirrorMode(boolean mirror) {
        mRenderer.getPreview().setMirror(mirror);
    }

    public void setUseOurBeauty(boolean use) {
        isUseOurBeauty = use;
    }

    /** The encoder's input colour format, which the frames handed to it follow. */
    public void setColor(int color) {
        mColor = color;
    }

    static native void NV21_YUV420P(byte[] nv21, byte[] yuv420p, int width, int height);

    static native void ScaleYV12(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    static native void Beauty_Full_Image(byte[] src, byte[] dst, int width, int height, float sigma);
}
