/*
 * Connects TextureView surface events to the player. When a texture becomes available, it wraps
 * the texture in a Surface, tells the native side by handle and notifies the display callback. On
 * destroy, it undoes these steps in reverse order. A texture the player already holds is put back
 * on the view instead, and destruction is then skipped so that texture is kept. Size changes
 * update the 360 projection and the GL render thread.
 */
package com.baijiayun.player;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

class SurfaceTextureListener implements TextureView.SurfaceTextureListener
{
	final BJYInternalMediaPlayer player;

	SurfaceTextureListener(BJYInternalMediaPlayer player)
	{
		this.player = player;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onSurfaceTextureAvailable(final SurfaceTexture texture, int width, int height)
	{
		// 当创建的时候，会回调到这里
		DLog.v("BJYMediaPlayerSDK", "onSurfaceTextureAvailable mIgnoreLocalSurfaceCreated:" + player.mIgnoreSurfaceCreated);
		// A texture kept from earlier replaces the new one on the view, and size handling is
		// posted to the handler; no new Surface is created on this path.
		if (player.mSurfaceTexture != null)
		{
			DLog.v("BJYMediaPlayerSDK", " State == 8 in onSurfaceTextureAvailable");
			player.mTextureView.setSurfaceTexture(player.mSurfaceTexture);
			player.myHandler.post(new TextureSizeRunnable(this));
			return;
		}
		// The old Surface is released before the new texture is wrapped, so the player holds only
		// one Surface at a time.
		player.mSurfaceTexture = texture;
		if (player.mSurface != null)
			player.mSurface.release();
		player.mSurface = null;
		player.mSurface = new Surface(texture);
		BJYInternalMediaPlayer.SurfaceCreated(player.playerHandle);
		player.mPlayViewHasBeenCreated = true;
		// When mIgnoreSurfaceCreated is set, the player is told the view is ready and the display
		// callback below is skipped; the else branch leaves the flag false.
		if (player.mIgnoreSurfaceCreated)
		{
			player.OnSurfaceViewReady();
		} else
		{
			player.mIgnoreSurfaceCreated = false;
		}
		if (player.mDisplayCallback != null && !player.mIgnoreSurfaceCreated)
		{
			DLog.v("BJYMediaPlayerSDK", "mDisplayCallback.textureCreated");
			player.mDisplayCallback.textureCreated(texture);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// 销毁的时候也回调到这里
		DLog.v("BJYMediaPlayerSDK", "onSurfaceTextureDestroyed,playerHandle=" + player.playerHandle);
		// Returning false while the player holds a texture stops TextureView from releasing it, so
		// it can be put back when the view becomes available again.
		if (player.mSurfaceTexture != null)
		{
			DLog.v("BJYMediaPlayerSDK", " State == 8 in onSurfaceTextureDestoryed");
			return false;
		}
		// The GL render thread is told first, then the native side, then the callback, and the
		// Surface is released last.
		if (player.mEnableGLRender)
		{
			if (player.mRenderThread != null)
			{
				player.mRenderThread.surfaceDestroyed();
			}
		}
		BJYInternalMediaPlayer.SurfaceDestoryed(player.playerHandle);
		player.mPlayViewHasBeenDefered = false;
		if (player.mDisplayCallback != null && !player.mIgnoreSurfaceCreated)
		{
			DLog.v("BJYMediaPlayerSDK", "mDisplayCallback.textureDestoryed");
			player.mDisplayCallback.textureDestoryed(surface);
		}
		if (player.mSurface != null)
			player.mSurface.release();
		player.mSurface = null;
		// False here also leaves the SurfaceTexture for the code to release, not TextureView.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		DLog.v("BJYMediaPlayerSDK", "onSurfaceTextureSizeChanged");
		//全景视频时更新投影
		if(player.is_360_vr && player.mEnableGLRender  && player.m360Director != null)
		{
			player.m360Director.updateProjection(width, height);
		}
		if(player.mEnableGLRender)
		{
			if (player.mRenderThread != null)
			{
				player.mRenderThread.surfaceChanged(width, height);
			}
		}
		if (player.mDisplayCallback != null && !player.mIgnoreSurfaceCreated)
		{
			DLog.v("BJYMediaPlayerSDK", "mDisplayCallback.textureChanged");
			player.mDisplayCallback.textureChanged(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
		// 更新的时候也回调这里
	}
}
