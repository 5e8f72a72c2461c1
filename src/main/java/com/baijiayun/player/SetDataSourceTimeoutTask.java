/*
 * Timeout task scheduled by MediaOpenThread; when run, it calls the player's onError with a null
 * MediaPlayer and zero codes.
 */
package com.baijiayun.player;

import java.util.TimerTask;

class SetDataSourceTimeoutTask extends TimerTask
{
	final MediaOpenThread openThread;

	SetDataSourceTimeoutTask(MediaOpenThread openThread)
	{
		this.openThread = openThread;
	}

	@Override
	public void run()
	{
		DLog.i("SplendidPlayer", "setDataSource onError");
		openThread.player.onError(null, 0, 0);
	}
}
