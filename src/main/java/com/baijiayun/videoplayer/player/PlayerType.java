/*
 * Names the two player engines: IjkPlayer over ijkplayer, DefaultPlayer over SplendidPlayer.
 */
package com.baijiayun.videoplayer.player;

public enum PlayerType {
    IJKPlayer, BJYPlayer
}
