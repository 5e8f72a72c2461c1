package com.baijiayun.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

/**
 * The player over the native engine: loads the engine, hands it the view's surface, opens media
 * and starts DLNA casting on threads of their own.
 */
public class BJYInternalMediaPlayer {
    private static final String TAG = "BJYMediaPlayerSDK";
    private static final String LIB_NAME = "bjyplayer";
    private static boolean sSoLoaded = false;
    /**
     * volatile for the double-checked lock in getInstance, so a thread that sees it non-null sees
     * a fully built player.
     */
    private static volatile BJYInternalMediaPlayer sInstance;

    long playerHandle;
    String playerItem;
    int isStartDlNA = 0;
    String dlna_path;
    String dlna_videoUrl;
    String dlna_vid;

    boolean is_360_vr = false;
    boolean mEnableGLRender = false;
    boolean mIgnoreSurfaceCreated = false;
    boolean mIgnoreSurfaceDestory = false;
    boolean mPlayViewHasBeenCreated = false;
    boolean mPlayViewHasBeenDefered = false;

    RenderThread mRenderThread;
    Director360 m360Director;
    DisplayCallback mDisplayCallback;

    SurfaceTexture mSurfaceTexture;
    TextureView mTextureView;
    Surface mSurface;
    /**
     * Posts back to the UI thread.
     */
    final Handler myHandler = new Handler(Looper.getMainLooper());

    /** Loads the native engine once; isSupportBJYPlayer tells whether it could be loaded. */
    public static synchronized void loadSo() {
        if (sSoLoaded)
            return;
        try {
            System.loadLibrary(LIB_NAME);
            // Set only on success, so a failed load is tried again on the next call.
            sSoLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // A missing engine is logged, not thrown; callers check isSupportBJYPlayer.
            DLog.e(TAG, "loadSo failed: " + e.getMessage());
        }
    }

    public static boolean isSupportBJYPlayer() {
        return sSoLoaded;
    }

    public static BJYInternalMediaPlayer getInstance() {
        if (sInstance == null) {
            synchronized (BJYInternalMediaPlayer.class) {
                if (sInstance == null) {
                    // The engine is loaded before the constructor calls native_create. If loading
                    // failed, that call throws UnsatisfiedLinkError.
                    loadSo();
                    sInstance = new BJYInternalMediaPlayer();
                }
            }
        }
        return sInstance;
    }

    private BJYInternalMediaPlayer() {
        // The handle that the static native surface and DLNA calls take.
        playerHandle = native_create();
    }

    public void setDisplayCallback(DisplayCallback callback) {
        mDisplayCallback = callback;
    }

    /** A 360° video is drawn by the GL render thread through the director's projection. */
    public void set360VR(boolean vr) {
        is_360_vr = vr;
        mEnableGLRender = vr;
        // Turning VR off drops the render thread and the director. Turning it on makes new ones on
        // each call.
        mRenderThread = vr ? new RenderThread() : null;
        m360Director = vr ? new Director360() : null;
    }

    public void setSurfaceView(SurfaceView view) {
        view.getHolder().addCallback(new SurfaceCallback(this));
    }

    public void setTextureView(TextureView view) {
        mTextureView = view;
        view.setSurfaceTextureListener(new SurfaceTextureListener(this));
    }

    /** Opens the item on a thread of its own; the engine reports the outcome. */
    public void openAsync(String item) {
        // Set before the thread starts, so the thread sees the item.
        playerItem = item;
        new OpenMediaThread(this).start();
    }

    /** Casts the video to the DLNA renderer at path; dlnaStart blocks, so it runs on its own thread. */
    public void startDlna(String path, String videoUrl, String vid) {
        // Set before the thread starts, so dlnaStart's thread sees all three values.
        dlna_path = path;
        dlna_videoUrl = videoUrl;
        dlna_vid = vid;
        new DlnaStartThread(this).start();
    }

    private native long native_create();

    native void open(String item);

    native void OnSurfaceViewReady();

    static native void SurfaceCreated(long handle);

    static native void SurfaceDestoryed(long handle);

    static native void dlnaStart(long handle, String path, String videoUrl, String vid, BJYInternalMediaPlayer player);

    /** The app's view of the surface the video is shown on. */
    public interface DisplayCallback {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestoryed(SurfaceHolder holder);

        void textureCreated(SurfaceTexture texture);

        void textureChanged(SurfaceTexture texture, int width, int height);

        void textureDestoryed(SurfaceTexture texture);
    }
}
