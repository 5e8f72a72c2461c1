/*
 * Timer task for long buffering: if the player is still buffering during playback, it stops
 * position updates and reports error code 3.
 */
package com.baijiayun.player;

import java.util.TimerTask;

class BufferingTimeoutTask extends TimerTask
{
	final SplendidPlayer player;

	BufferingTimeoutTask(SplendidPlayer player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		DLog.i("SplendidPlayer", "mediaPlayerStartBuffering time out");
		if (player.bufferingOnPlaying)
		{
			player.stopPositionTimerTask();
			SplendidPlayer.TeaSysPlayerNotifyJava(player.handle, SplendidPlayer.mEventError, 0, 3);
		}
	}
}
