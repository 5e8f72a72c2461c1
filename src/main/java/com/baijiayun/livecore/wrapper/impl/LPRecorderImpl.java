/*
 * Publishes through the manager's LivePlayer by calling publishAV with the stream id, stream name,
 * chosen server and attached flags. It calls publishAV again whenever audio, video or the link
 * change during a publish. Camera capture is stopped and restarted on each video, camera or
 * definition change, with capture parameters taken from the definition and the beauty flag. The
 * room is told of a publish and its end directly from startPublishing and stopPublish. Screenshots
 * are drawn from the shown views and saved as PNG files in the app's files directory.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPVideoScreenshot;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.wrapper.model.LPAVMediaModel;
import com.ixtavan.baijiashilian.liveplayer.LivePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The recorder over the legacy LivePlayer: it sends up to the up-link server over UDP (the room's
 * first, or the one switched to), or to a CDN over TCP; the camera captures while the video is
 * attached.
 */
class LPRecorderImpl extends LPRecorderBase {
    private static final int FPS = 15;
    private static final int KEY_FRAME_INTERVAL = 2;
    private static final int BEAUTY_LEVEL = 5;

    private boolean publishing;
    private int cameraId;
    /**
     * Set by setTcpWithCdn and used as the server while the link type is TCP; null until then.
     */
    private String cdnType;

    LPRecorderImpl(LPAVManagerImpl manager) {
        super(manager);
    }

    private LivePlayer player() {
        return manager.livePlayer;
    }

    private String server() {
        if (linkType == LPConstants.LPLinkType.TCP) {
            // TCP sends to the CDN type as its server, which may be null if the link was set to
            // TCP directly.
            return cdnType;
        }
        List<LPIpAddress> servers = manager.sdkContext.getRoomInfo().upLinkServers;
        // The room's first up-link server is chosen once and stored, so later calls and
        // getUpLinkServer keep it until a switch.
        if (upLinkServer == null && servers != null && !servers.isEmpty()) {
            upLinkServer = servers.get(0);
        }
        return upLinkServer == null ? null : upLinkServer.toString();
    }

    private void sendUp() {
        player().publishAV(getStreamId(), getStreamName(), server(), audioAttached, videoAttached);
    }

    @Override
    void startPublishing() {
        publishing = true;
        sendUp();
        sendMediaSignal("media_publish");
    }

    @Override
    void stopPublish() {
        publishing = false;
        player().closeAV(getStreamId());
        sendMediaSignal("media_unpublish");
    }

    @Override
    public boolean isPublishing() {
        return publishing;
    }

    @Override
    void applyAudio() {
        if (publishing) sendUp();
    }

    @Override
    void applyVideo() {
        // Capture is restarted, not only started, so a new camera id or capture setting takes
        // effect.
        player().stopVideoCapture();
        if (videoAttached) {
            player().startVideoCapture(cameraId);
        }
        if (publishing) sendUp();
    }

    @Override
    void applyDefinition() {
        // Beauty is capture level 5 when on and 0 when off; the frame rate and key frame interval
        // are fixed.
        player().setVideoCaptureParams(definition.getWidth(), definition.getHeight(), FPS, definition.getKbps(), KEY_FRAME_INTERVAL, beautyOn ? BEAUTY_LEVEL : 0);
        // Running capture must restart to take the new parameters.
        if (videoAttached) {
            applyVideo();
        }
    }

    @Override
    void applyLink() {
        if (publishing) sendUp();
    }

    @Override
    void stopPreview() {
        cameraView = null;
    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        this.linkType = linkType;
        linkTypes.setParameter(linkType);
        applyLink();
        return true;
    }

    @Override
    public boolean setTcpWithCdn(String cdnType) {
        this.cdnType = cdnType;
        return setLinkType(LPConstants.LPLinkType.TCP);
    }

    @Override
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            // Cycles through the ids: with two cameras, id 1 goes back to 0; with one or none
            // nothing changes.
            cameraId = (cameraId + 1) % count;
            if (videoAttached) applyVideo();
        }
    }

    @Override
    public boolean getCameraOrientation() {
        // With no camera, getCameraInfo is not called and the answer is not front-facing.
        if (Camera.getNumberOfCameras() == 0) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The legacy camera draws no preview of its own; the view is the one set. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getPreview() {
        return (T) cameraView;
    }

    @Override
    public void setPreview(LPCameraView cameraView) {
        this.cameraView = cameraView;
    }

    /** The legacy engine sends one quality only. */
    @Override
    public int enableDualStreamMode(boolean enable) {
        return -1;
    }

    /** userId: the user whose view is drawn, this user's preview or a played video, into a PNG. */
    @Override
    public void takeVideoScreenshot(String userId) {
        LPAVMediaModel played = ((LPPlayerBase) manager.player).chmUserStream.get(userId);
        // The current user's own view is drawn; others come from the player's map of played
        // streams, and an unknown user gives nothing.
        View view = manager.isCurrentUser(userId) ? cameraView : played == null ? null : played.videoView;
        // createBitmap rejects a zero size, so a missing or unmeasured view saves nothing and
        // sends nothing.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The time in milliseconds keeps repeated shots of one user apart.
        File file = new File(manager.sdkContext.getContext().getFilesDir(), userId + "_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LPLogger.e("LPRecorderImpl", "screenshot not saved: " + e.getMessage());
            // Listeners hear only of saved files.
            return;
        }
        LPVideoScreenshot screenshot = new LPVideoScreenshot();
        screenshot.setUserId(userId);
        screenshot.setPath(file.getPath());
        screenshots.setParameter(screenshot);
    }

    @Override
    public void setLocalVideoMirror(boolean isMirror) {
        if (cameraView != null) {
            // Only the shown view is flipped.
            cameraView.setScaleX(isMirror ? -1 : 1);
        }
    }

    @Override
    public void openBeautyFilter() {
        super.openBeautyFilter();
        // The capture parameters carry the beauty level, so they are set again.
        applyDefinition();
    }

    @Override
    public void closeBeautyFilter() {
        super.closeBeautyFilter();
        applyDefinition();
    }

    /** The legacy engine's lag report of the stream sent up. */
    void onAVPlayLag(int streamId, int lagTip, LPAVListener avListener) {
        // Reported under the current user's id; the stream id is not used.
        avListener.onPlayLag(manager.sdkContext.getCurrentUser().getUserId(), lagTip);
    }
}
