package com.baijiayun.livecore.ppt;

import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.bumptech.glide.Glide;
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
        PPTPagerAdapter adapter = parent.owner;
        if (adapter.backupHosts != null && adapter.backupHosts.size() != 0) {
            WhiteboardView whiteboardView = parent.whiteboardView;
            whiteboardView.backupPicHostIndex = ++whiteboardView.backupPicHostIndex % adapter.backupHosts.size();
        }
        // Retries the scaled page image into the same target, so repeated failures cycle the
        // hosts until the target has tried each once.
        if (adapter.isContextAlive(parent.container.getContext())) {
            Glide.with(parent.container.getContext())
                    .asBitmap()
                    .load(adapter.getBackupUrl(parent.docUrl, parent.whiteboardView.backupPicHostIndex))
                    .listener(adapter.imageLoadListener)
                    .into(imageTarget);
        }
    }
}
