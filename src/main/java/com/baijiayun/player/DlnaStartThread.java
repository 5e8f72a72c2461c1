/*
 * Thread that sets isStartDlNA to 1, then calls the native DLNA start with the player's stored
 * handle, path, video URL and vid.
 */
package com.baijiayun.player;

class DlnaStartThread extends Thread
{
	final BJYInternalMediaPlayer player;
	DlnaStartThread(BJYInternalMediaPlayer player)
	{
		this.player = player;
	}
	@Override
	public void run()
	{
		player.isStartDlNA = 1;
		BJYInternalMediaPlayer.dlnaStart(player.playerHandle, player.dlna_path, player.dlna_videoUrl, player.dlna_vid, BJYInternalMediaPlayer.getInstance());
	}
}
