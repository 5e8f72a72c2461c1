/*
 * Maps each PlayerStatus ordinal to a small switch index: STATE_PREPARED to 1, STATE_STARTED to 2,
 * every other status to 0. A constant missing at run time leaves its slot at 0 instead of failing
 * class loading.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.player.PlayerStatus;

class PlayerStatusSwitchMap {
    static final int[] $SwitchMap$com$baijiayun$videoplayer$player$PlayerStatus = new int[PlayerStatus.values().length];

    static {
        try {
            $SwitchMap$com$baijiayun$videoplayer$player$PlayerStatus[PlayerStatus.STATE_PREPARED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$baijiayun$videoplayer$player$PlayerStatus[PlayerStatus.STATE_STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
