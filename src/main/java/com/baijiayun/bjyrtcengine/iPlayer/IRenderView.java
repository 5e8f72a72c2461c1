package com.baijiayun.bjyrtcengine.iPlayer;

import android.view.SurfaceHolder;

/**
 * A view a pulled stream is shown in; a SurfaceView that implements it needs nothing more.
 */
public interface IRenderView {
    /**
     * Its holder is given to MediaPlayer.setDisplay when a stream opens.
     */
    SurfaceHolder getHolder();
}
