/*
 * Wraps an Android MediaPlayer for a native layer: native code calls the media_* methods, and each
 * MediaPlayer callback or timer event is turned into an integer event id and pushed back through
 * TeaSysPlayerNotify. media_init must run first to bind the handle and create the player; open,
 * prepare, play, pause, seek, stop and close then drive it, while onPrepared and onSeekComplete
 * restart playback by themselves. A PositionTimerTask ticking every 250 ms reports progress, sends
 * ready-to-play on the first real advance, and detects stalls to raise buffering start and stop.
 * The prepare, buffering and close timeouts run on static Timers whose tasks sit in static fields,
 * so these timers, the surface view and several state flags are shared by every instance, and the
 * constructor records the newest one in instance.
 */
package com.baijiayun.player;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SplendidPlayer implements  MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "SplendidPlayer";
    /**
     * Set by the constructor to the most recently created player; each new one replaces it.
     */
    static SplendidPlayer instance;

    /**
     * Passed unchanged as the first argument of every TeaSysPlayerNotify call made for this
     * instance.
     */
    long handle;		/**媒体播放句柄*/
    /**
     * Static, so one view serves all instances; Uim_Set_Player_Surface replaces it, media_uninit
     * clears it, and media_set_video_display does nothing while it is null.
     */
    static SurfaceView mSurfaceView;	/**视频显示的容器*/
    String mPath;

    MediaPlayer mMediaPlayer = null;
    private Timer mTimer = null;
    private PositionTimerTask mTimerTask = null;

    static final int OPEN_TIME_OUT = 10000;
    private static final int CLOSE_TIME_OUT = 3000;

    /**
     * Timeouts in milliseconds: PREPARE for the task armed before prepare(), BUFFERING for the
     * task armed when the position timer sees a stall.
     */
    private static final int PREPARE_TIME_OUT = 15000;
    private static final int BUFFERING_TIME_OUT = 50000;
    private static final int FIRST_BUFFERING_TIME_OUT = 35000;
    /**
     * These static Timers and task fields are shared by all instances; each cancel helper cancels
     * the current task and nulls the field, so a second call does nothing.
     */
    static Timer closeTimer = new Timer();
    static TimerTask closeTask;
    /**
     * Target of a seek still in flight, in ms; while nonzero it blocks progress reports and a
     * second seek until onSeekComplete sets it back to 0. A seek to 0 leaves it 0, so such a seek
     * blocks neither.
     */
    int mSeek;
    /**
     * True when no seek is outstanding; media_seek_to clears it and onSeekComplete sets it again
     * after restarting playback.
     */
    private static boolean mbAtomicSeek = true;

    static boolean mbMediainfo_ok = false;		/**收到媒体信息回调 */
    static boolean mbMediaAvailable = false;		/**媒体可用(可播放) */
    /**
     * Set once the position timer sees the playhead advance after open, seek or close; it guards
     * the single READY_TO_PLAY notification, and seek and close clear it.
     */
    private static boolean mIsRealPlaying = false;

    static Timer prepare_timer = new Timer();
    static TimerTask perper_task;

    static Timer bufferingTimer = new Timer();
    /**
     * True from mediaPlayerStartBuffering until mediaPlayerStopBuffering, a seek or close clears
     * it; while true no new stall buffering is started.
     */
    boolean bufferingOnPlaying = false;
    static TimerTask bufferingTask;
    /**
     * Count of consecutive ticks that read the same nonzero position.
     */
    private int posEqualLastTimes = 0;

    private static boolean mUIReady = false;

    enum PlayerMessage {
        TEA_PLAYER_MESSAGE_NONE,

        TEA_PLAYER_MESSAGE_BUFFERING_START,
        TEA_PLAYER_MESSAGE_PAUSE_RESULT,
        TEA_PLAYER_MESSAGE_BUFFERING_PERCENT,
        TEA_PLAYER_MESSAGE_OPEN_SUCCESS,
        TEA_PLAYER_MESSAGE_OPEN_FAILED,
        TEA_PLAYER_MESSAGE_MEDIA_CURRENT_POS,
        TEA_PLAYER_MESSAGE_READY_TO_PLAY,
        TEA_PLAYER_MESSAGE_SEEK_THUMBNAIL ,
        TEA_PLAYER_MESSAGE_NOTIFICATION,
        TEA_PLAYER_MESSAGE_DISPLAY_FRAME,
        TEA_PLAYER_MESSAGE_CLOSE_SUCCESS,
        TEA_PLAYER_MESSAGE_HW_START_ERR,

        TEA_PLAYER_MESSAGE_END_OF_FILE,
        TEA_PLAYER_MESSAGE_AUTHORIZED,

        TEA_PLAYER_MESSAGE_END
    }

    private final static int mInfoVideoSizeChanged		= 1;
    private final static int mEventInfo				    = 200;
    /**
     * Event ids sent to native are ordinals of PlayerMessage, so reordering or inserting constants
     * changes the numbers; for example READY_TO_PLAY is 7, MEDIA_CURRENT_POS is 6 and OPEN_FAILED
     * is 5.
     */
    private final static int mEventPrepared			    = PlayerMessage.TEA_PLAYER_MESSAGE_READY_TO_PLAY.ordinal();
    private final static int mEventPlayBackComplete 	= PlayerMessage.TEA_PLAYER_MESSAGE_END_OF_FILE.ordinal();
    private final static int mEventBufferingUpdate		= PlayerMessage.TEA_PLAYER_MESSAGE_BUFFERING_PERCENT.ordinal();
    private final static int mEventSeekComplete	    	= PlayerMessage.TEA_PLAYER_MESSAGE_SEEK_THUMBNAIL.ordinal();
    private final static int mEventBufferingStart		= PlayerMessage.TEA_PLAYER_MESSAGE_BUFFERING_START.ordinal();

    private final static int mEventProgressInd			= PlayerMessage.TEA_PLAYER_MESSAGE_MEDIA_CURRENT_POS.ordinal();
    final static int mEventError		    			= PlayerMessage.TEA_PLAYER_MESSAGE_OPEN_FAILED.ordinal();
    final static int mOpenSuccess		    			= PlayerMessage.TEA_PLAYER_MESSAGE_OPEN_SUCCESS.ordinal();
    private final static int mCloseSuccess		    	= PlayerMessage.TEA_PLAYER_MESSAGE_CLOSE_SUCCESS.ordinal();

    private int postionChangedTimes = 0;
    /**
     * Position read on the previous tick; 0 means none yet, so a player stuck at 0 is never
     * counted as stalled.
     */
    private int last;

    /**媒体信息回调函数*/
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /**播放进度定时器*/
    class PositionTimerTask extends java.util.TimerTask {

        /**
         * Does nothing unless isPlaying is true, so pauses are never judged as stalls; any
         * exception from the player is logged and that tick is dropped.
         */
        @Override
        public void run() {
            if (mMediaPlayer == null) {
                return;
            }

            try {
                DLog.i("SplendidPlayer", "[TimerTask], mMediaPlayer.isPlaying(): " + mMediaPlayer.isPlaying() + " postionChangedTimes:" + postionChangedTimes);
                if (mMediaPlayer.isPlaying() == true) {
                    int playpos = mMediaPlayer.getCurrentPosition();
                    int duration = mMediaPlayer.getDuration();
                    DLog.i("SplendidPlayer", "playpos = " + playpos + " duration= " + duration + " last= " + last+ " posEqualLastTimes= " + posEqualLastTimes + " bufferingOnPlaying: " + bufferingOnPlaying + " mSeek= " + mSeek);
                    // Stall path: after a tick sets last to 4000, the next two ticks reading 4000
                    // raise the count to 1 and then 2, and at 2 (about half a second without
                    // movement) buffering starts with the 50 s timeout unless it is already on.
                    if (playpos == last && last != 0) {
                        posEqualLastTimes ++;
                        if (posEqualLastTimes > 1 && bufferingOnPlaying == false) {
                            mediaPlayerStartBuffering(BUFFERING_TIME_OUT);
                            postionChangedTimes = 0;
                        }
                    } else {
                        // While a seek is pending, last and the stall count stay untouched and no
                        // progress is sent, so the old position is not reported before
                        // onSeekComplete.
                        if (mSeek != 0) {
                            return;
                        }
                        // Only a forward move past 0 counts; a backward jump is still stored in
                        // last and reported, but it neither sends ready nor ends buffering.
                        boolean posChanged = (playpos > 0 && (playpos - last)>0);
                        boolean bsendready = false;
                        // The first forward move after open, seek or close sends READY_TO_PLAY
                        // exactly once.
                        if (false == mIsRealPlaying && posChanged)
                        {
                            bsendready = true;
                            mIsRealPlaying = true;
                            TeaSysPlayerNotify(handle, mEventPrepared, 0, 0);
                            DLog.i(TAG, "[TimerTask], send to jni ready to play");
                        }
                        if (posChanged) {
                            postionChangedTimes++;
                            DLog.i("SplendidPlayer", "[TimerTask], notifyPrepared:"+bsendready);
                            // An advance while buffering ends it, and mediaPlayerStopBuffering
                            // sends READY_TO_PLAY itself; this is skipped on the tick that already
                            // sent ready, so native gets it only once.
                            if (bufferingOnPlaying && !bsendready) {
                                mediaPlayerStopBuffering();
                            }
                        }

                        posEqualLastTimes = 0;
                        last = playpos;
                        // Progress goes out as param2, in milliseconds from getCurrentPosition.
                        TeaSysPlayerNotify(handle, mEventProgressInd, 0, playpos);
                    }
                }
            } catch(Exception e) {
                DLog.e("SplendidPlayer", "Exception: timer error:" + e.getMessage());
            }
        }
    }

    /**
     * Clears the shared media-info flag and makes this the current instance; the MediaPlayer
     * itself is created later by media_init.
     */
    protected SplendidPlayer() {
        mbMediainfo_ok = false;
        instance = this;
    }

    public static native void TeaSysPlayerNotify(long userObj, int eventID, int param1, int param2);

    /**
     * Forwards only the first event after media_init clears errored and drops the rest, so a
     * failure reported from several paths reaches native once.
     */
    public static void TeaSysPlayerNotifyJava(long playerHandle, int eventID, int param1, int param2) {
        if (errored == false) {
            errored = true;
            TeaSysPlayerNotify(playerHandle, eventID, param1, param2);
        }
    }

    /**
     * Static: swaps the surface view for every instance and clears mUIReady.
     */
    public static void Uim_Set_Player_Surface(SurfaceView surface) {
        DLog.i(TAG, "set Surface Uim_Set_Player_Surface set surface");
        mUIReady = false;
        mSurfaceView = null;
        mSurfaceView = surface;
    }

    private void cancelBufferingTimerTask() {
        if (bufferingTask != null) {
            bufferingTask.cancel();
            bufferingTask = null;
        }
    }

    /**
     * Marks buffering and tells native, then cancels any pending timeout before scheduling a fresh
     * BufferingTimeoutTask, so only one timeout is pending at a time.
     */
    private void mediaPlayerStartBuffering(int bufferingTimeout) {
        DLog.i(TAG, "mediaPlayerStartBuffering");
        bufferingOnPlaying = true;
        TeaSysPlayerNotify(handle, mEventBufferingStart, 0, 0);
        cancelBufferingTimerTask();
        bufferingTask = new BufferingTimeoutTask(this);
        bufferingTimer.schedule(bufferingTask, bufferingTimeout);
    }

    private void cancelPreparedTimerTask() {
        if (perper_task != null) {
            perper_task.cancel();
            perper_task = null;
        }
    }

    /**
     * media_close brackets reset() between this and mediaPlayerStopCloseTimer, so
     * StartCloseTimeoutTask runs only if reset() has not returned within the timeout.
     */
    private void mediaPlayerStartCloseTimer(int closeTimeout) {
        closeTask = new StartCloseTimeoutTask(this);
        closeTimer.schedule(closeTask, closeTimeout);
    }

    private void mediaPlayerStopCloseTimer() {
        if (closeTask != null) {
            closeTask.cancel();
            closeTask = null;
        }
    }

    /**
     * Ends a stall: cancels the timeout, clears the flag and stall count, and sends READY_TO_PLAY.
     */
    private void mediaPlayerStopBuffering() {	//继续播放
        cancelBufferingTimerTask();
        bufferingOnPlaying = false;
        posEqualLastTimes = 0;
        DLog.i(TAG, "mediaPlayerStopBuffering, mEventPrepared");
        TeaSysPlayerNotify(handle, mEventPrepared, 0, 0);
    }

    /**
     * Creates a new Timer each time; the first tick runs at once, then one every 250 ms.
     * media_play stops the previous timer before calling this.
     */
    private void startPositionTimerTask() {
        DLog.i("SplendidPlayer", "startPositionTimerTask()");
        mTimer = new Timer();
        mTimerTask = new PositionTimerTask();
        mTimer.schedule(mTimerTask, 0, 250);
    }

    /**
     * Cancels the task, then purges and drops the Timer; fields that are already null are skipped.
     */
    final void stopPositionTimerTask() {
        if (mTimerTask != null) {
            DLog.i("SplendidPlayer", "stopPositionTimerTask() mTimerTask.cancel()");
            mTimerTask.cancel();
            mTimerTask  = null;
        }

        if (mTimer != null) {
            DLog.i("SplendidPlayer", "stopPositionTimerTask() mTimer.purge()");
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Volume get and set are stubs that return 0.
     */
    public int media_get_audio_volume_value() {
        return 0;
    }

    public int media_set_audio_volume_value(int volume) {
        return 0;
    }

    /**
     * Returns -1 when there is no player or the call throws.
     */
    public int getVideoHeight() {
        int media_height = -1;
        try {
            media_height = mMediaPlayer.getVideoHeight();
        } catch (Exception ex) {
            DLog.e("SplendidPlayer", "Exception getVideoHeight()");
        }
        DLog.i("SplendidPlayer", "getVideoHeight media_height: " + media_height);
        return media_height;
    }

    public int getVideoWidth() {
        int media_width = -1;
        try {
            media_width = mMediaPlayer.getVideoWidth();
        } catch (Exception ex) {
            DLog.e("SplendidPlayer", "Exception getVideoWidth()");
        }
        DLog.i("SplendidPlayer", "getVideoWidth media_width: " + media_width);
        return media_width;
    }

    static boolean errored = false;
    /**
     * Cancels all timeouts and the position timer, resets seek, buffering and ready state, then
     * resets, detaches and releases the player. Returns true even when there was no player, and
     * false only if a step throws, in which case mMediaPlayer may still be set.
     */
    public boolean media_close() {
        DLog.i("SplendidPlayer", "media_close");
        boolean bResult = false;
        cancelBufferingTimerTask();
        cancelPreparedTimerTask();
        try	{
            stopPositionTimerTask();
            if (mMediaPlayer != null) {
                mbMediaAvailable = false;
                mIsRealPlaying = false;
                postionChangedTimes = 0;
                last = 0;
                mbAtomicSeek = true;
                mSeek = 0;
                bufferingOnPlaying = false;
                mediaPlayerStartCloseTimer(CLOSE_TIME_OUT);
                mMediaPlayer.reset();
                DLog.i(TAG, "media_close, end reset()");
                mediaPlayerStopCloseTimer();
                mMediaPlayer.setDisplay(null);
                DLog.i(TAG, "media_close, end setDisplay()");
                mMediaPlayer.release();
                DLog.i(TAG, "media_close, end release()");
                mMediaPlayer = null;
            }
            bResult = true;
        } catch (Exception ex) {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Returns -1 when there is no player or the call fails; such failures are not reported to
     * native.
     */
    public int media_get_current_playpos() {
        int playpos = -1;
        try {
            playpos = mMediaPlayer.getCurrentPosition();
        } catch (Exception ex) {
        }

        return playpos;
    }

    /**
     * Returns -1 on failure, which is also reported as OPEN_FAILED through the once-only path.
     */
    public int media_get_total_playpos() {
        int duration = -1;
        try	{
            duration = mMediaPlayer.getDuration();
        } catch (Exception ex) {
            DLog.e("SplendidPlayer", "Exception:" + ex.toString());
            TeaSysPlayerNotifyJava(handle, mEventError, 0, 0);

        }

        DLog.i("SplendidPlayer", "total playpos media_get_total_playpos duration: " + duration);
        return duration;
    }

    /**
     * Must run before the other media_* calls: stores the handle, re-arms the once-only error
     * report, tears down any earlier player (which also clears the shared surface view), then
     * builds a fresh MediaPlayer with this object as every listener. Always returns true.
     */
    public boolean media_init(long playerHandle) {
        DLog.i("SplendidPlayer", "media_init");
        boolean bResult = false;
        this.handle = playerHandle;
        errored = false;
        media_uninit();
        mMediaPlayer = new MediaPlayer();
        if (null != mMediaPlayer) {
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // reset() leaves the new player in the Idle state, ready for a data source.
            mMediaPlayer.reset();
        }

        if (null == mTimerTask) {
            mTimerTask = new PositionTimerTask();
        }
        bResult = true;

        return bResult;
    }

    public boolean media_isPlaying() {
        boolean bIsPlaying = false;
        try	{
            bIsPlaying = mMediaPlayer.isPlaying();
        } catch (Exception ex) {
        }

        return bIsPlaying;
    }

    /**
     * Opening runs on a MediaOpenThread; true is returned without waiting for it.
     */
    public boolean media_open(String path) {
        new MediaOpenThread(this, path).start();

        return true;
    }

    /**
     * Stops progress ticks before pausing so a paused player is never seen as stalled; returns
     * true when already paused. With no player the call throws into the catch and reports an
     * error.
     */
    public boolean media_pause() {
        DLog.i("SplendidPlayer", "start media_pause");
        boolean  result = false;
        try	{
            if (mMediaPlayer.isPlaying()) {
                stopPositionTimerTask();
                mMediaPlayer.pause();
                DLog.i("SplendidPlayer", "end media_pause()");
            }
            result = true;
        } catch (Exception ex) {
            TeaSysPlayerNotifyJava(handle, mEventError, 0, 0);
            result = false;
        }

        return result;
    }

    /**
     * Starts playback and replaces the position timer, so repeated calls leave a single ticking
     * timer. On failure the player is torn down and one error is reported.
     */
    public boolean media_play() {
        DLog.i("SplendidPlayer", "media_play");
        boolean  result =  false;
        try	{
            mMediaPlayer.start();
            stopPositionTimerTask();
            startPositionTimerTask();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            media_uninit();
            TeaSysPlayerNotifyJava(handle, mEventError, 0, 0);
            result = false;
        }

        return result;
    }

    /**
     * Arms a 15 s PrepareTimeoutTask before the blocking prepare(), and onPrepared cancels it.
     * IllegalStateException is only logged, other failures report an error, and true is returned
     * in every case.
     */
    public boolean media_prepare() {
        boolean bResult = true;
        try	{
            DLog.i(TAG, "media_prepare");
            perper_task = new PrepareTimeoutTask(this);
            prepare_timer.schedule(perper_task, PREPARE_TIME_OUT);
            mMediaPlayer.prepare();
        } catch(Exception ex) {
            if (ex instanceof IllegalStateException) {
                DLog.e(TAG, "Exception: media_prepare error1 IllegalStateException do nothing");
            } else {
                DLog.e(TAG, "Exception: media_prepare error2 " + ex.toString());
                TeaSysPlayerNotifyJava(handle, mEventError, 0, 0);
            }
        }

        return bResult;
    }

    /**
     * Skips the call while an earlier nonzero seek is still waiting for onSeekComplete, e.g.
     * seek(30000) then seek(45000) before completion drops the second. Always returns 0.
     */
    public int media_seek_to(int ms) {
        DLog.i(TAG, "media_seek_to,mbMediaAvailable:"+mbMediaAvailable + " ms=" + ms + ", mbAtomicSeek=" + mbAtomicSeek + ", mSeek=" + mSeek);
        if (!mbAtomicSeek && mSeek != 0) {
            DLog.i(TAG, "media_seek_to already in seeking");
            return 0;
        }
        mSeek = ms;
        mbAtomicSeek = false;
        // For prepared media: pause (which stops ticks), clear ready state so the next advance
        // sends READY_TO_PLAY again, seek, drop any stall timeout and report buffering start;
        // onSeekComplete then resumes playback. A throw marks the media unavailable.
        if (mbMediaAvailable) {
            try	{
                media_pause();
                mIsRealPlaying = false;
                postionChangedTimes = 0;
                mMediaPlayer.seekTo(ms);
                DLog.i(TAG, "media_seek_to, seekTo()");
                cancelBufferingTimerTask();
                bufferingOnPlaying = false;
                TeaSysPlayerNotify(handle, mEventBufferingStart, 0, 0);
            } catch (Exception ex) {
                DLog.e(TAG, "Exception: seek fiail " + ex.getMessage());
                mbMediaAvailable = false;
            }
        } else {
            // Before the media is prepared, only positive targets are passed to the player, yet
            // mSeek and mbAtomicSeek stay set until onSeekComplete.
            if (ms > 0) {
                try {
                    mMediaPlayer.seekTo(ms);
                } catch (Exception e) {
                    TeaSysPlayerNotifyJava(handle, mEventError, 0, 0);
                    DLog.e(TAG, "Exception: SplendidPlayer seek error " + e.getMessage());
                }
            }
        }

        return 0;
    }

    /**
     * Places the shared surface view with margins and size from the rectangle, e.g. left 100 and
     * right 740 give width 640; bFullScreen is not read. The view's layout params must be
     * RelativeLayout params or the cast throws.
     */
    public void media_set_video_display(int left, int top, int right, int bottom, boolean bFullScreen) {
        DLog.i("SplendidPlayer", "video display media_set_video_display left right:" + left + " " + right);

        if (null != mSurfaceView) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;

            params.width = right - left;
            params.height = bottom - top;
            mSurfaceView.setLayoutParams(params);
        }
    }

    /**
     * Stops ticks and playback and sends CLOSE_SUCCESS even when there is no player; the player
     * object is kept for media_close to release.
     */
    public boolean media_stop() {
        DLog.i(TAG, "media_stop");
        boolean bResult = false;
        try	{
            stopPositionTimerTask();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            DLog.i(TAG, "media_stop: media_close success send");
            TeaSysPlayerNotify(handle, mCloseSuccess, 0, 0);
            bResult = true;
        } catch (Exception e) {
            bResult =  false;
        }

        return bResult;
    }

    /**
     * Clears the shared surface, the seek target and all timeouts, then closes the player if there
     * is one.
     */
    public boolean media_uninit() {
        mSurfaceView = null;
        DLog.i(TAG, "media_uninit");
        mSeek = 0;
        cancelBufferingTimerTask();
        cancelPreparedTimerTask();
        boolean  result =  false;
        try	{
            if (mMediaPlayer != null) {
                media_close();
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Both params are sent as 0, so the buffered percentage does not reach native.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        DLog.i(TAG, "onBufferingUpdate percent:" + percent);
        TeaSysPlayerNotify(handle, mEventBufferingUpdate, 0, 0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DLog.i(TAG, "jni_java onCompletion");
        TeaSysPlayerNotify(handle, mEventPlayBackComplete, 0, 0);
    }

    /**
     * Tears down the player and reports OPEN_FAILED with param2 set to 1, through the once-only
     * path; nothing happens once the player is already gone.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DLog.i(TAG, "onError jni_java onError what:" + what);
        if (mMediaPlayer != null) {
            media_uninit();
            TeaSysPlayerNotifyJava(handle, mEventError, 0, 1);
        }

        return false;
    }

    /**
     * Only logs; every case breaks and false is returned.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        DLog.i(TAG, "onInfo jni_java onInfo what:" + what+" extra:"+extra);
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                break;

            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                DLog.d(TAG, "[onInfo]duration:" + mp.getDuration());
                break;

            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Marks the media usable, cancels the prepare timeout and starts playback at once.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mbMediainfo_ok = true;
        mbMediaAvailable = true;
        cancelPreparedTimerTask();
        DLog.i(TAG, "onPrepared get duration =" +mp.getDuration());
        media_play();
    }

    /**
     * Resumes playback only for a seek begun by media_seek_to, then clears mSeek so progress
     * reports start again.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        DLog.i(TAG, "onSeekComplete...mbAtomicSeek: "+mbAtomicSeek);
        if (!mbAtomicSeek) {
            media_play();
            mbAtomicSeek = true;
        }
        mSeek = 0;
    }
}
