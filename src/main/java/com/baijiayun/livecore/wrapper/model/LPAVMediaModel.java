package com.baijiayun.livecore.wrapper.model;

import android.view.View;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

/** A user's stream that the player plays: where its video goes and in what quality. */
public class LPAVMediaModel {
    /**
     * userId and streamId are fixed. The view, quality and size fields below are set while the
     * stream plays.
     */
    public final String userId;
    /** The player's number for the stream. */
    public final int streamId;
    public LPVideoView videoView;
    /** The view the engine draws the video into, inside videoView. */
    public View renderView;
    public boolean video;
    /**
     * Quality asked for this stream; null until it is set.
     */
    public LPConstants.VideoDefinition definition;
    public boolean firstFrame;
    public int width;
    public int height;

    public LPAVMediaModel(String userId, int streamId) {
        this.userId = userId;
        this.streamId = streamId;
    }
}
