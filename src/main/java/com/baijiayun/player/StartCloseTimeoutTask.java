/*
 * Timer task holding a player reference; its run only logs the timeout and changes no state.
 */
package com.baijiayun.player;

import java.util.TimerTask;

class StartCloseTimeoutTask extends TimerTask
{
	final SplendidPlayer player;

	StartCloseTimeoutTask(SplendidPlayer player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		DLog.i("SplendidPlayer", "mediaPlayerStartCloseTimer time out");
	}
};
