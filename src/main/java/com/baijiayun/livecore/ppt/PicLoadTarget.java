/*
 * A Glide target that puts a loaded page bitmap into its whiteboard and reloads from backup hosts
 * on failure.
 */
package com.baijiayun.livecore.ppt;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

class PicLoadTarget extends SimpleTarget<Bitmap> {
    final PPTPagerAdapter owner;
    final WhiteboardView whiteboardView;
    final int pageIndex;
    final ViewGroup container;
    final String docUrl;
    /**
     * retryCount counts the retries already posted, so the limit is one retry for each backup
     * host.
     */
    private int retryCount;

    PicLoadTarget(PPTPagerAdapter adapter, WhiteboardView whiteboardView, int pageIndex, ViewGroup container, String docUrl) {
        this.owner = adapter;
        this.whiteboardView = whiteboardView;
        this.pageIndex = pageIndex;
        this.container = container;
        this.docUrl = docUrl;
    }

    /**
     * Advances the whiteboard's shared host index with wrap-around and then reloads into the same
     * target. With 3 hosts, index 2 becomes 0. Without hosts the index stays unchanged.
     */
    private void retryLoad(WhiteboardView whiteboardView, ViewGroup container, String url, Target bitmapTarget) {
        if (owner.backupHosts != null && owner.backupHosts.size() != 0) {
            whiteboardView.backupPicHostIndex = ++whiteboardView.backupPicHostIndex % owner.backupHosts.size();
        }
        if (owner.isContextAlive(container.getContext())) {
            Glide.with(container.getContext())
                    .asBitmap()
                    .load(owner.getBackupUrl(url, whiteboardView.backupPicHostIndex))
                    .listener(owner.imageLoadListener)
                    .into(bitmapTarget);
        }
    }

    /**
     * Retry is posted to the whiteboard's thread, once for each backup host, so failure on every
     * host ends after the last one.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);

        // 再試一次吧
        if (owner.backupHosts != null && retryCount++ < owner.backupHosts.size()) {
            whiteboardView.post(() -> retryLoad(whiteboardView, container, docUrl, this));
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // Existing strokes are cleared and the bitmap size is stored before the adapter marks the
        // current page. The display rect is reset to the bitmap size before the bitmap is shown.
        whiteboardView.onShapeClear();
        whiteboardView.setCurrentWidth(resource.getWidth());
        whiteboardView.setCurrentHeight(resource.getHeight());
        owner.setCurrentPage(pageIndex);
        whiteboardView.resetDisplayRec(resource.getWidth(), resource.getHeight());
        whiteboardView.setImageBitmap(resource);
    }
}
