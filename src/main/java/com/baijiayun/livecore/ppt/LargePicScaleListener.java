/*
 * Reacts to the first pinch-zoom on a page by loading a larger copy of the page image. The copy is
 * capped at the adapter's maximum texture size and goes into a ScaledBitmapTarget that keeps the
 * focal point. The whiteboard's isLoadLargePic flag limits this to one load for each whiteboard.
 */
package com.baijiayun.livecore.ppt;

import android.view.ViewGroup;

import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.bumptech.glide.Glide;

class LargePicScaleListener implements OnScaleChangedListener {

    final PPTPagerAdapter owner;
    final WhiteboardView whiteboardView;
    final int pageIndex;
    final ViewGroup container;
    /**
     * docUrl starts as the page's URL and is replaced by the scaled URL at the first zoom.
     * RetryImageLoadTask later reads this field when it retries.
     */
    String docUrl;

    LargePicScaleListener(PPTPagerAdapter adapter, WhiteboardView whiteboardView, int pageIndex, ViewGroup container, String docUrl) {
        this.owner = adapter;
        this.whiteboardView = whiteboardView;
        this.pageIndex = pageIndex;
        this.container = container;
        this.docUrl = docUrl;
    }

    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
        if (!whiteboardView.isLoadLargePic) {
            // The scaled URL is built from the page's original URL in docModels, not from the
            // current docUrl.
            docUrl = AliCloudImageUtil.getScaledUrl(owner.docModels.get(pageIndex).url, "m_lfit", PPTPagerAdapter.maxTextureSize, PPTPagerAdapter.maxTextureSize);
            ScaledBitmapTarget scaledBitmapTarget = new ScaledBitmapTarget(this, focusX, focusY);
            // The target is set on the whiteboard before loading starts, so the whiteboard already
            // holds the target when a result arrives.
            whiteboardView.setTarget(scaledBitmapTarget);
            if (owner.isContextAlive(container.getContext())) {
                Glide.with(container.getContext())
                        .asBitmap()
                        .load(owner.getBackupUrl(docUrl, whiteboardView.backupPicHostIndex))
                        .listener(owner.imageLoadListener)
                        .into(scaledBitmapTarget);
            }
            // The flag is set even when the context is no longer alive, so a dead context is not
            // asked again on later zooms.
            whiteboardView.isLoadLargePic = true;
        }
    }
}
