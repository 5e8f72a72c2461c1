package com.baijiayun.videoplayer.ui.component;

import com.baijiayun.videoplayer.bean.BJYVideoInfo;

/**
 * What a component may ask of the player it sits on.
 */
public interface StateGetter {
    /**
     * May be null: BJYVideoView answers null before a player is set.
     */
    BJYVideoInfo getVideoInfo();
}
