package com.baijiayun.livecore.ppt;

import android.view.ViewGroup;

import com.baijiayun.glide.Glide;
import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

/**
 * On the first zoom, loads a larger scaled copy of the page image.
 */
class LargePicScaleListener implements OnScaleChangedListener {

    final StaticPPTController owner;
    final WhiteboardView whiteboardView;
    final int pageIndex;
    final ViewGroup container;
    final String docUrl;

    LargePicScaleListener(StaticPPTController pptController, WhiteboardView whiteboardView, int pageIndex, ViewGroup container, String docUrl) {
        this.owner = pptController;
        this.whiteboardView = whiteboardView;
        this.pageIndex = pageIndex;
        this.container = container;
        this.docUrl = docUrl;
    }

    @Override
    public void onScaleChange(float scaleFactor, float focusX, float focusY) {
        // The flag is set even when loading is not allowed, so this runs at most once per
        // whiteboard unless reset.
        if (!whiteboardView.isLoadLargePic) {
            String scaledDocUrl = AliCloudImageUtil.getScaledUrl(owner.docList.get(pageIndex).url, "m_lfit", StaticPPTController.SCALE_SIZE, StaticPPTController.SCALE_SIZE);
            ScaledBitmapTarget scaledBitmapTarget = new ScaledBitmapTarget(this, focusX, focusY);
            whiteboardView.setTarget(scaledBitmapTarget);
            if (owner.canLoad(container.getContext())) {
                Glide.with(container.getContext())
                        .asBitmap()
                        .load_5(owner.getHostUrl(scaledDocUrl, whiteboardView.backupPicHostIndex))
                        .listener(owner.glideListener)
                        .into(scaledBitmapTarget);
            }
            whiteboardView.isLoadLargePic = true;
        }
    }
}
