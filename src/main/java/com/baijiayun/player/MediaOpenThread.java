/*
 * Opens a media source for the player on a background thread. It creates the shared MediaPlayer on
 * first use, with the player as every listener, then resets it. It sets the data source from a
 * local file descriptor or a URL, while a timer reports an error if that takes longer than
 * OPEN_TIME_OUT. On success it attaches a visible SurfaceView, reports open success and starts
 * preparing; any exception releases the player and reports an error event.
 */
package com.baijiayun.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;

class MediaOpenThread extends Thread
{
	final SplendidPlayer player;
	final String path;

	MediaOpenThread(SplendidPlayer player, String path)
	{
		this.player = player;
		this.path = path;
	}

	@Override
	public void run()
	{
		DLog.i("SplendidPlayer", "media_open ");
		if (player.mMediaPlayer == null)
		{
			player.mMediaPlayer = new MediaPlayer();
			player.mMediaPlayer.setOnBufferingUpdateListener(player);
			player.mMediaPlayer.setOnCompletionListener(player);
			player.mMediaPlayer.setOnErrorListener(player);
			player.mMediaPlayer.setOnInfoListener(player);
			player.mMediaPlayer.setOnPreparedListener(player);
			player.mMediaPlayer.setOnSeekCompleteListener(player);
			player.mMediaPlayer.setOnVideoSizeChangedListener(player);
		}
		// A reused MediaPlayer may still be prepared or playing: it takes a new source only once reset.
		player.mMediaPlayer.reset();
		// Media info is marked as not ready again for the new source.
		SplendidPlayer.mbMediainfo_ok = false;
		try
		{
			SetDataSourceTimeoutTask task = new SetDataSourceTimeoutTask(this);
			Timer setDataSourceTimer = new Timer();
			//超时10秒
			setDataSourceTimer.schedule(task, SplendidPlayer.OPEN_TIME_OUT);
			player.mPath = path;
			// A path beginning with "/" is opened as a local file through its descriptor; any
			// other string, such as a URL, goes to setDataSource as is.
			if (path.startsWith("/"))
			{
				// 本地
				FileInputStream fis;

				fis = new FileInputStream(new File(path));
				player.mMediaPlayer.setDataSource(fis.getFD());
			} else
			{
				player.mMediaPlayer.setDataSource(path);
			}
			setDataSourceTimer.cancel();
			player.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			SplendidPlayer.mbMediaAvailable = false;
			// The display is attached only when the static SurfaceView exists and is visible;
			// otherwise preparation goes ahead without a surface.
			if (SplendidPlayer.mSurfaceView != null && SplendidPlayer.mSurfaceView.getVisibility() == View.VISIBLE)
			{
				player.mMediaPlayer.setDisplay(SplendidPlayer.mSurfaceView.getHolder());
			}
			SplendidPlayer.TeaSysPlayerNotify(player.handle, SplendidPlayer.mOpenSuccess, 0, 0);
			// Open success is reported before media_prepare runs; an exception thrown by
			// media_prepare still reaches the catch below.
			player.media_prepare();
		} catch (Exception e)
		{
			// Any failure, including a missing local file or a rejected source, calls media_uninit
			// before the error event with code 0 is sent.
			player.media_uninit();
			e.printStackTrace();
			DLog.e("SplendidPlayer", "Exception: open fail " + e.getMessage());
			SplendidPlayer.TeaSysPlayerNotifyJava(player.handle, SplendidPlayer.mEventError, 0, 0);
		}
	}
}
