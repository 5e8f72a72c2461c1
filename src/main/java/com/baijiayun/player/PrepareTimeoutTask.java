/*
 * Timer task that logs a preparation timeout and reports an error event with code 3 for the
 * player's handle.
 */
package com.baijiayun.player;

import java.util.TimerTask;

class PrepareTimeoutTask extends TimerTask
{
	final SplendidPlayer player;
	PrepareTimeoutTask(SplendidPlayer player)
	{
		this.player = player;
	}
	@Override
	public void run()
	{
		DLog.i("SplendidPlayer", "media_prepare timeout onError");
		SplendidPlayer.TeaSysPlayerNotifyJava(player.handle, SplendidPlayer.mEventError, 0, 3);
	}
}
