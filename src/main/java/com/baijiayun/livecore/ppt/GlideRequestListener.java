/*
 * Logs each Glide result for PPT page images and records it on the PPTView's doc list VM. A
 * success records the loaded URL with a "pptView:" prefix, and a failure adds a failure record for
 * that URL. Both callbacks return false, so Glide still delivers the result to the request's
 * target, which handles display and retries.
 */
package com.baijiayun.livecore.ppt;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPLogger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GlideRequestListener implements RequestListener {

    final PPTPagerAdapter owner;

    GlideRequestListener(PPTPagerAdapter adapter) {
        this.owner = adapter;
    }

    /**
     * dataSource and model are dereferenced without a null check, so this method expects Glide to
     * supply both.
     */
    boolean logResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        LPLogger.d("bjy", "glide onResourceReady dataSource=" + dataSource.toString() + ", url=" + model.toString());
        AliYunLogHelper.getInstance().addDebugLog("glide onResourceReady " + "dataSource=" + dataSource + " url=" + model.toString());

        if (owner.pptView != null && owner.pptView.getDocListVM() != null) {
            owner.pptView.getDocListVM().setCurrentCNDUrl("pptView:" + model.toString());
        }

        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        if (e != null) {
            LPLogger.d("bjy", "glide onLoadFailed url=" + model.toString() + " exception=" + e.getMessage());
            e.printStackTrace();
        }

        if (owner.pptView != null && owner.pptView.getDocListVM() != null) {
            owner.pptView.getDocListVM().addPPTLoadFailedRecord(model.toString());
        }

        AliYunLogHelper.getInstance().addErrorLog("glide onLoadFailed url=" + model.toString() + ", exception=" + (e == null ? "" : e.getMessage()));
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Casts the resource to Bitmap, which holds because the adapter's requests are built with
        // asBitmap.
        return logResourceReady((Bitmap) resource, model, target, dataSource, isFirstResource);
    }
}
