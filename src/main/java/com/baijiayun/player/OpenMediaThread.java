/*
 * Thread that calls the player's open on its stored playerItem, off the caller's thread.
 */
package com.baijiayun.player;

class OpenMediaThread extends Thread
{
	final BJYInternalMediaPlayer player;

	OpenMediaThread(BJYInternalMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	public void run()
	{
		player.open(player.playerItem);
	}
}
