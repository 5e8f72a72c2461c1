/*
 * onInitView finds the views and wires the play button, the subtitle button and the seek bar. The
 * status event sets the play/pause label and the title and schedules the automatic hide. The
 * playing-time event moves the seek bar and the time labels. Message 101 on ControllerHandler
 * carries both the hide delayed after play and the tap toggle. setControllerState fades both bars,
 * with helper animator listeners.
 */
package com.baijiayun.videoplayer.ui.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.listener.OnTouchGestureListener;

import java.util.Locale;

/**
 * The player's controls: a top bar (title, subtitle menu button) and a bottom bar (play/pause, time,
 * seek bar, duration). They slide away five seconds after playing starts or after being shown by a
 * tap; a tap shows or hides them. The seek bar seeks 300 ms after it is let go.
 * Sends -80001 play, -80002 pause, -80003 seek (int_data, s), -80020 subtitle menu
 * (req_toggle_subtitle).
 */
public class ControllerComponent extends BaseComponent implements OnTouchGestureListener {
    View mTopContainer;
    View mBottomContainer;
    /**
     * Package-private so the helper handler, seek-bar listener and animator listeners, each given
     * this, can reach these fields.
     */
    ControllerHandler mHandler;
    /**
     * Seek target in seconds, set by the seek-bar listener and read by mSeekEventRunnable.
     */
    int mSeekProgress;
    Runnable mSeekEventRunnable;
    private TextView playButton;
    private TextView currentTimeView;
    private TextView durationView;
    private TextView titleView;
    private SeekBar seekBar;
    /**
     * Mirrors the last status event and decides whether a click sends play or pause.
     */
    private boolean playing;

    public ControllerComponent(Context context) {
        super(context);
    }

    @Override
    protected View onCreateComponentView(Context context) {
        return View.inflate(context, R.layout.bjy_pb_layout_controller_component, null);
    }

    @Override
    protected void setKey() {
        key = "controller_component";
    }

    @Override
    protected void onInitView() {
        mTopContainer = findViewById(R.id.controller_top_container);
        mBottomContainer = findViewById(R.id.controller_bottom_container);
        titleView = findViewById(R.id.controller_title);
        playButton = findViewById(R.id.controller_play_pause);
        currentTimeView = findViewById(R.id.controller_current_time);
        durationView = findViewById(R.id.controller_duration);
        seekBar = findViewById(R.id.controller_seek_bar);
        mHandler = new ControllerHandler(this, Looper.getMainLooper());
        // mSeekProgress is read when the runnable runs, not when it is built, so the seek uses the
        // progress at the moment it fires.
        mSeekEventRunnable = () -> notifyComponentEvent(-80003, BundlePool.obtain(mSeekProgress));
        seekBar.setOnSeekBarChangeListener(new ControllerSeekBarListener(this));
        // The label does not change here; it changes only when the player's status event comes
        // back.
        playButton.setOnClickListener(v -> notifyComponentEvent(playing ? -80002 : -80001, null));
        findViewById(R.id.controller_subtitle).setOnClickListener(v -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("req_toggle_subtitle", true);
            notifyComponentEvent(-80020, bundle);
        });
    }

    public boolean isControllerShow() {
        // Visibility is judged by the bottom bar alone.
        return mBottomContainer.getVisibility() == View.VISIBLE;
    }

    public void setControllerState(boolean show) {
        // Both bars fade over 300 ms, alpha 0 to 1 to show and 1 to 0 to hide.
        ObjectAnimator top = ObjectAnimator.ofFloat(mTopContainer, "alpha", show ? 0 : 1, show ? 1 : 0).setDuration(300);
        top.addListener(new TopContainerAnimatorListener(this, show));
        top.start();
        ObjectAnimator bottom = ObjectAnimator.ofFloat(mBottomContainer, "alpha", show ? 0 : 1, show ? 1 : 0).setDuration(300);
        bottom.addListener(new BottomContainerAnimatorListener(this, show));
        bottom.start();
    }

    /**
     * Shows the time at progress of max (seconds).
     */
    void updateUI(int progress, int max) {
        currentTimeView.setText(format(progress));
        durationView.setText(format(max));
    }

    /**
     * Minutes are not wrapped into hours: 3725 s prints as "62:05".
     */
    private static String format(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99031:
                // The status event is expected to carry its bundle; a null bundle would throw
                // here.
                PlayerStatus status = (PlayerStatus) bundle.getSerializable("serializable_data");
                playing = status == PlayerStatus.STATE_STARTED;
                playButton.setText(playing ? R.string.bjy_pb_controller_pause : R.string.bjy_pb_controller_play);
                // The title is set only on the prepared status, and only when the state getter has
                // video info.
                if (status == PlayerStatus.STATE_PREPARED && getStateGetter().getVideoInfo() != null) {
                    titleView.setText(getStateGetter().getVideoInfo().getTitle());
                }
                if (playing) {
                    // Removing the pending message first leaves one pending hide at a time, so
                    // each start restarts the five-second count.
                    mHandler.removeMessages(101);
                    mHandler.sendEmptyMessageDelayed(101, 5000);
                }
                break;
            case -99019: // playing time, int_arg1 position and int_arg2 duration in seconds
                // Max is set before progress because SeekBar clamps progress to the current max,
                // and a new, longer duration would otherwise cut the position short.
                seekBar.setMax(bundle.getInt("int_arg2"));
                seekBar.setProgress(bundle.getInt("int_arg1"));
                updateUI(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                break;
            default:
                break;
        }
    }

    // ====== OnTouchGestureListener ========

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // Cancels the pending delayed hide so it cannot act right after the tap.
        mHandler.removeMessages(101);
        // Sent at once with arg1 -1, where the delayed hide message carries arg1 0.
        mHandler.obtainMessage(101, -1, 0).sendToTarget();
    }

    /**
     * Only the single tap is used; the other gestures do nothing here.
     */
    @Override
    public void onDown(MotionEvent e) {
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    }

    @Override
    public void onEndGesture() {
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
    }
}
