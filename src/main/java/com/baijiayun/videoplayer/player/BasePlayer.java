/*
 * Subclasses supply the engine hooks and call the protected onEngine methods; this class decides
 * when each hook may run. The shared state is status, path, preparing and startPosition.
 * setDataSource records a path. start either plays at once or remembers the position and opens the
 * source once; onEnginePrepared then repeats that start. Each status change reaches the status
 * listener first, then goes out as event -99031.
 */
package com.baijiayun.videoplayer.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.event.OnErrorEventListener;
import com.baijiayun.videoplayer.event.OnPlayerEventListener;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.util.VideoDataSourceHelper;

/**
 * The state machine the players share over their media engine: start prepares the source set last
 * when needed and plays from the given position once prepared; the engine's callbacks, on the main
 * thread, become player events, statuses and error events.
 */
public abstract class BasePlayer implements IPlayer {
    /**
     * reset and destroy remove all callbacks and messages still queued on it, so nothing left from
     * an old source runs.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayerStatusChangeListener statusListener;
    private OnPlayerEventListener eventListener;
    private OnErrorEventListener errorListener;
    private PlayerStatus status = PlayerStatus.STATE_IDLE;
    protected String path;
    /**
     * True from openSource until the engine prepares or fails. It stops a second start from
     * opening the source again, and lets onEnginePrepared drop a prepare that arrives after stop,
     * reset or a new source.
     */
    private boolean preparing;
    /**
     * Position (ms) to start at once prepared; -1 while no start is waiting.
     */
    private int startPosition = -1;
    private boolean looping;
    private float speed = 1f;
    protected int bufferedPercentage;

    protected abstract void openSource(String path);

    protected abstract void engineStart();

    protected abstract void enginePause();

    protected abstract void engineStop();

    protected abstract void engineReset();

    protected abstract void engineRelease();

    protected abstract void engineSeek(int msec);

    protected abstract void engineSpeed(float speed);

    protected abstract void engineLooping(boolean looping);

    protected abstract int enginePosition();

    protected abstract int engineDuration();

    /**
     * Statuses in which the engine holds a loaded source that can be asked for position, duration,
     * seek or start.
     */
    private boolean isPrepared() {
        return status == PlayerStatus.STATE_PREPARED || status == PlayerStatus.STATE_STARTED
                || status == PlayerStatus.STATE_PAUSED || status == PlayerStatus.STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public void setDataSource(VideoDataSourceHelper dataSource) {
        // Only records the URI; nothing opens until start. Clearing preparing makes a prepare
        // still due from the previous source get ignored.
        path = dataSource.getVideoUri();
        preparing = false;
        updateStatus(PlayerStatus.STATE_INITIALIZED);
    }

    @Override
    public void start(int msec) {
        // Prepared: play now. For example, start(30000) when PAUSED seeks to 30000 ms, re-applies
        // the speed and starts. msec 0 or less starts where the engine is.
        if (isPrepared()) {
            startPosition = -1;
            if (msec > 0) {
                seekTo(msec);
            }
            engineSpeed(speed);
            engineStart();
            updateStatus(PlayerStatus.STATE_STARTED);
        } else if (path != null) {
            startPosition = msec;
            if (!preparing) {
                preparing = true;
                openSource(path);
            }
        }
    }

    @Override
    public void pause() {
        // Cancels a start waiting for prepare, so pausing during preparation keeps playback from
        // beginning when ready.
        startPosition = -1;
        if (status == PlayerStatus.STATE_STARTED) {
            enginePause();
            updateStatus(PlayerStatus.STATE_PAUSED);
        } else if (status == PlayerStatus.STATE_PREPARED) {
            updateStatus(PlayerStatus.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        startPosition = -1;
        // Also stops a source still preparing. From IDLE, INITIALIZED or ERROR the engine is not
        // touched.
        if (isPrepared() || preparing) {
            preparing = false;
            engineStop();
            updateStatus(PlayerStatus.STATE_STOPPED);
        }
    }

    @Override
    public void reset() {
        // After this, start does nothing until setDataSource gives a new path.
        engineReset();
        path = null;
        preparing = false;
        startPosition = -1;
        bufferedPercentage = 0;
        handler.removeCallbacksAndMessages(null);
        updateStatus(PlayerStatus.STATE_IDLE);
    }

    @Override
    public void destroy() {
        // Unlike reset, status and path are left as they were; only the engine, queued handler
        // work and listeners go.
        engineRelease();
        handler.removeCallbacksAndMessages(null);
        statusListener = null;
        eventListener = null;
        errorListener = null;
    }

    @Override
    public void seekTo(int msec) {
        if (isPrepared()) {
            // The seek-start event, carrying the ms in int_data, goes out before engineSeek, ahead
            // of the -99014 from onEngineSeekComplete.
            sendPlayerEvent(-99013, BundlePool.obtain(msec));
            engineSeek(msec);
        } else {
            // Stored as the pending start position. While preparing, playback then begins there,
            // but a later start(msec) overwrites it.
            startPosition = msec;
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Kept even when not prepared, because start applies it before every engineStart.
        this.speed = speed;
        if (isPrepared()) {
            engineSpeed(speed);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        // Given to the engine at once in any status. onEngineCompletion also restarts from 0 when
        // this is on.
        engineLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isPlaying() {
        return status == PlayerStatus.STATE_STARTED;
    }

    @Override
    public int getCurrentPosition() {
        if (status == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
            // A completed source reports its full duration without asking the engine for a
            // position, for example 120000 for a two-minute source.
            return engineDuration();
        }
        // Before prepare this is 0, and the engine is not queried.
        return isPrepared() ? enginePosition() : 0;
    }

    @Override
    public int getDuration() {
        return isPrepared() ? engineDuration() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public PlayerStatus getPlayerState() {
        return status;
    }

    @Override
    public void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusListener = listener;
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setOnErrorEventListener(OnErrorEventListener listener) {
        errorListener = listener;
    }

    // ====== engine callbacks, on the main thread ======

    protected void onEnginePrepared() {
        // A prepare that arrives after stop, reset, an error or a new source finds this false and
        // is dropped.
        if (!preparing) {
            return;
        }
        preparing = false;
        updateStatus(PlayerStatus.STATE_PREPARED);
        sendPlayerEvent(-99018, null);
        // The prepared event's handler may have paused the player; only a player still prepared
        // starts where it was asked to.
        if (status == PlayerStatus.STATE_PREPARED && startPosition >= 0) {
            // For example, start(15000) before prepare stores 15000; here start(15000) takes the
            // prepared branch, seeks and plays.
            start(startPosition);
        }
    }

    protected void onEngineSeekComplete() {
        sendPlayerEvent(-99014, null);
    }

    protected void onEngineCompletion() {
        // An engine that does not loop by itself is sent back to the start.
        if (looping) {
            // Status stays STARTED and no -99016 is sent, so listeners see no completion on a
            // loop.
            engineSeek(0);
            engineStart();
            return;
        }
        updateStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
        sendPlayerEvent(-99016, null);
    }

    protected void onEngineBuffering(boolean start) {
        sendPlayerEvent(start ? -99010 : -99011, null);
    }

    protected void onEngineVideoSize(int width, int height, int sarNum, int sarDen) {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", width);
        bundle.putInt("int_arg2", height);
        bundle.putInt("int_arg3", sarNum);
        bundle.putInt("int_arg4", sarDen);
        sendPlayerEvent(-99017, bundle);
    }

    /**
     * eventCode -88019 (HTTP, arg the HTTP code) or -88011 (source, arg the engine's code). The
     * bundle also holds the status the error came in and the position (ms) then, as STATE_ERROR
     * hides both.
     */
    protected void onEngineError(int eventCode, int arg) {
        // Clearing both means a prepare that still arrives is ignored and no pending start fires.
        preparing = false;
        startPosition = -1;
        // Status is captured, under serializable_data, before it becomes ERROR. The position is
        // read while the old status still holds, so it is 0 for an error before prepare.
        Bundle bundle = BundlePool.obtain(status);
        bundle.putInt("int_arg1", arg);
        bundle.putInt("int_arg2", getCurrentPosition());
        updateStatus(PlayerStatus.STATE_ERROR);
        if (errorListener != null) {
            errorListener.onErrorEvent(eventCode, bundle);
        }
    }

    private void updateStatus(PlayerStatus newStatus) {
        // Assigned before notifying, so a listener that calls back into the player sees the new
        // status.
        status = newStatus;
        if (statusListener != null) {
            statusListener.onStatusChange(newStatus);
        }
        // Sent on every update, even when the status is unchanged.
        sendPlayerEvent(-99031, BundlePool.obtain(newStatus));
    }

    private void sendPlayerEvent(int eventCode, Bundle bundle) {
        if (eventListener != null) {
            eventListener.onPlayerEvent(eventCode, bundle);
        }
    }
}
