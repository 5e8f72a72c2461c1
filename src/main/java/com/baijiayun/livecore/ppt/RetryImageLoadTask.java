package com.baijiayun.livecore.ppt;

import android.graphics.Bitmap;

import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

/**
 * Retries loading the scaled page image from the next backup host.
 */
class RetryImageLoadTask implements Runnable {

    final ScaledBitmapTarget bitmapTarget;
    final Target imageTarget;

    RetryImageLoadTask(ScaledBitmapTarget bitmapTarget, Target imageTarget) {
        this.bitmapTarget = bitmapTarget;
        this.imageTarget = imageTarget;
    }

    @Override
    public void run() {
        // Advances to the next backup host, wrapping; with hosts 3 and index 2 it becomes 0.
        LargePicScaleListener parent = bitmapTarget.owner;
        PPTPagerAdapter pptController = parent.owner;
        if (pptController.backupHosts != null && pptController.backupHosts.size() != 0) {
            WhiteboardView whiteboardView = parent.whiteboardView;
            whiteboardView.backupPicHostIndex = ++whiteboardView.backupPicHostIndex % pptController.backupHosts.size();
        }
        // Retries the scaled page image into the same target, so repeated failures cycle the
        // hosts until the target has tried each once.
        if (pptController.isContextAlive(parent.container.getContext())) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(parent.container.getContext())
                    .asBitmap();

            requestBuilder.load(pptController.getBackupUrl(parent.docUrl, parent.whiteboardView.backupPicHostIndex))
                    .listener(pptController.imageLoadListener)
                    .into(imageTarget);
        }
    }
}
