package com.baijiayun.videoplayer.ui.component;

import com.baijiayun.videoplayer.bean.BJYVideoInfo;
import com.baijiayun.videoplayer.player.PlayerStatus;

/**
 * What a component may ask of the player it sits on.
 */
public interface StateGetter {
    BJYVideoInfo getVideoInfo();

    PlayerStatus getPlayerStatus();
}
