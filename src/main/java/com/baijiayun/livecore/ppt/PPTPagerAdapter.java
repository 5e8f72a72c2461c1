/*
 * Supplies the pages of a ViewPager that shows a document: one WhiteboardView per DocModel, or a
 * single placeholder image when the list is empty. Drawing and touch settings are kept in fields
 * and are also pushed to the ShapeDispatcher, which reaches the pages already built, while
 * instantiateItem copies the stored values onto each new or reused page. Each page's picture is
 * fetched with Glide, possibly from a backup host picked by getBackupUrl. A page stays registered
 * with the dispatcher until destroyItem unregisters it and puts it in the reuse pool. Shape lists
 * for a page are requested through ShapeVM.
 */
package com.baijiayun.livecore.ppt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPBJUrl;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class PPTPagerAdapter extends PagerAdapter {

    private static final int pptSize = LPConstants.STATIC_PPT_SIZE;

    /**
     * One and a half times pptSize, capped at 4096: a size of 2048 gives 3072, while 3000 would
     * give 4500 and is cut to 4096.
     */
    static final int maxTextureSize = (pptSize * 1.5) < 4096 ? (int) (pptSize * 1.5) : 4096;
    PPTView pptView;
    private ShapeVM shapeVM;
    List<LPDocListViewModel.DocModel> docModels;
    /**
     * Pool of destroyed pages; instantiateItem takes from the front and destroyItem appends at the
     * back, so views are reused in the order they were freed.
     */
    private LinkedList<WhiteboardView> recycledViews;
    private ShapeDispatcher shapeDispatcher;
    /**
     * Settings below are the values given to every page created later; their setters also forward
     * them to the dispatcher for pages that already exist.
     */
    private boolean flipEnable = true;
    private boolean touchAble = true;
    private boolean doubleTapScaleEnable = true;
    private boolean zoomable = true;
    private float strokeWidth = 4;
    private float customShapeStrokeWidth = 2;
    private int paintTextSize = 14;
    private int shapeColor = Color.RED;
    private LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    private LPConstants.ShapeType customShapeType = null;
    private LPConstants.LPPPTShowWay showWay;
    private OnViewTapListener viewTapListener;
    private OnDoubleTapListener doubleTapListener;


    /**
     * One listener instance is attached to every page's Glide request.
     */
    RequestListener<Bitmap> imageLoadListener = new GlideRequestListener(this);

    PPTPagerAdapter(PPTView pptView) {
        this.pptView = pptView;
        docModels = new ArrayList<>();
        shapeDispatcher = pptView.getShapeDispatcher();
        shapeDispatcher.setAnimPPTEnabled(false);
        shapeVM = pptView.getShapeVM();
        recycledViews = new LinkedList<>();
    }

    @Override
    public int getCount() {
        // An empty list still reports one page, so the ViewPager has a slot for the placeholder
        // image.
        return docModels.size() == 0 ? 1 : docModels.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild
        // all pages, which setDocModels relies on.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no documents the single page is a plain placeholder image; it is never registered
        // with the dispatcher or pooled.
        if (docModels.size() == 0) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(
                    R.drawable.live_bg_ppt_place_holder);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setBackgroundColor(pptView.getPPTBgColor());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }
        // A reused view may still carry the last page's identity and settings, so every one of
        // them is set again below.
        WhiteboardView whiteboardView = recycledViews.size() > 0 ? recycledViews.removeFirst()
                : new WhiteboardView(container.getContext());
        // The tag records which position this view now shows.
        whiteboardView.setTag(position);
        whiteboardView.setIdentity(docModels.get(position)
                .docId, docModels.get(position).index, docModels.get(position).pageId);
        whiteboardView.setShapeSendListener(pptView);
        whiteboardView.setCurrentIndex(position);
        whiteboardView.setPPTAuth(pptView.getPPTAuth());
        whiteboardView.setOnPageSelectedListener(pptView);
        whiteboardView.setFlipEnable(flipEnable);
        whiteboardView.setPPTShowWay(showWay);
        whiteboardView.setOnViewTapListener(viewTapListener);
        whiteboardView.setOnDoubleTapListener(doubleTapListener);
        whiteboardView.setTouchAble(touchAble);
        whiteboardView.setDoubleTapScaleEnable(doubleTapScaleEnable);
        whiteboardView.setOnWindowSizeListener(pptView);
        whiteboardView.setBackgroundColor(pptView.getPPTBgColor());
        whiteboardView.drawLoading(true);
        whiteboardView.setShapeColor(shapeColor);
        whiteboardView.setZoomable(zoomable);
        whiteboardView.setShapeStrokeWidth(strokeWidth);
        whiteboardView.setCustomShapeType(customShapeType);
        whiteboardView.setPPTEditMode(editMode);
        whiteboardView.setCustomShapeStrokeWidth(customShapeStrokeWidth);
        whiteboardView.setPaintTextSize(paintTextSize);
        // Derives the picture URL from the page URL and pptSize; the same URL goes to the scale
        // listener and the load target.
        String sourcePicUrl = AliCloudImageUtil.getScaledUrl(docModels.get(position).url, "m_lfit", pptSize, pptSize);
        whiteboardView.setOnScaleChangedListener(new LargePicScaleListener(this, whiteboardView, position, container, sourcePicUrl));
        PicLoadTarget target = new PicLoadTarget(this, whiteboardView, position, container, sourcePicUrl);
        whiteboardView.setTarget(target);
        // Glide is only started for a context that is not a finishing or destroyed Activity;
        // otherwise the page stays in its loading state.
        if (isContextAlive(container.getContext())) {
            Glide.with(container.getContext())
                    .asBitmap()
                    .load(getBackupUrl(sourcePicUrl, whiteboardView.backupPicHostIndex))
                    .listener(imageLoadListener)
                    .into(target);
        }
        // Registered with the dispatcher before it is added to the container, so dispatcher-wide
        // settings reach it from the start.
        shapeDispatcher.addWhiteboard(whiteboardView);
        container.addView(whiteboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return whiteboardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only whiteboard pages are unregistered, destroyed and pooled; the placeholder image is
        // only removed from the container.
        if (object instanceof Whiteboard) {
            shapeDispatcher.removeWhiteboard((Whiteboard) object);
            ((Whiteboard) object).destroy();
            recycledViews.add((WhiteboardView) object);
        }
    }

    /**
     * Like the other setters here, the value is stored for future pages and forwarded to the
     * dispatcher for the pages already built.
     */
    void setOnDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
        this.shapeDispatcher.setOnDoubleTapListener(doubleTapListener);
    }

    void setOnViewTapListener(OnViewTapListener viewTapListener) {
        this.viewTapListener = viewTapListener;
        this.shapeDispatcher.setOnViewTapListener(viewTapListener);
    }

    void setShowWay(LPConstants.LPPPTShowWay showWay) {
        this.showWay = showWay;
        shapeDispatcher.setPPTShowWay(showWay);
    }

    void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
        shapeDispatcher.changePPTFlipEnable(flipEnable);
    }

    void setPaintColor(int paintColor) {
        this.shapeColor = paintColor;
        shapeDispatcher.setPaintColor(paintColor);
    }

    void setPaintTextSize(int paintTextSize) {
        this.paintTextSize = paintTextSize;
        shapeDispatcher.setPaintTextSize(paintTextSize);
    }

    void setCustomShapeType(LPConstants.ShapeType customShapeType) {
        this.customShapeType = customShapeType;
        // Choosing a shape type also sets the stored edit mode to ShapeMode, which pages created
        // afterwards receive; the dispatcher is only told the shape type.
        this.editMode = LPConstants.PPTEditMode.ShapeMode;
        shapeDispatcher.setCustomShapeType(customShapeType);
    }

    ShapeVM getShapeVM() {
        return shapeVM;
    }

    void setDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        this.doubleTapScaleEnable = doubleTapScaleEnable;
        shapeDispatcher.setDoubleTapScaleEnable(doubleTapScaleEnable);
    }

    /**
     * Not stored; new pages read the permission from pptView instead.
     */
    void setPPTAuth(boolean pptAuth) {
        shapeDispatcher.setPPTAuth(pptAuth);
    }

    void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
        shapeDispatcher.setTouchAble(touchAble);
    }

    void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        shapeDispatcher.setZoomable(zoomable);
    }

    void invalidateCurrentPage() {
        shapeDispatcher.invalidateCurrentPage();
    }

    public void setDocModels(List<LPDocListViewModel.DocModel> docModels) {
        // The given list is kept as is, and notifyDataSetChanged rebuilds every page from it.
        this.docModels = docModels;
        notifyDataSetChanged();
    }

    void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        shapeDispatcher.setShapeStrokeWidth(strokeWidth);
    }

    void forceTouchEnd() {
        shapeDispatcher.forceTouchEnd();
    }

    /**
     * Drops the view, view model, dispatcher and listeners; methods that use shapeDispatcher or
     * pptView need them set, so this ends use of the adapter.
     */
    public void release() {
        shapeVM = null;
        shapeDispatcher = null;
        viewTapListener = null;
        doubleTapListener = null;
        pptView = null;
        recycledViews.clear();
    }

    void setCustomShapeStrokeWidth(float customShapeStrokeWidth) {
        this.customShapeStrokeWidth = customShapeStrokeWidth;
        shapeDispatcher.setCustomShapeStrokeWidth(customShapeStrokeWidth);
    }

    void refreshEditMode(boolean mobile) {
        // Re-sends the stored edit mode to the dispatcher; the argument is not read.
        shapeDispatcher.setPPTEditMode(editMode);
    }


    void setPPTEditMode(LPConstants.PPTEditMode editMode) {
        this.editMode = editMode;
        shapeDispatcher.setPPTEditMode(editMode);
    }

    /**
     * Alternative hosts; getBackupUrl uses hostIndex as an index into this list.
     */
    List<String> backupHosts;

    void setBackupHosts(List<String> backupHosts) {
        this.backupHosts = backupHosts;
    }

    final String getBackupUrl(String url, int hostIndex) {
        if (hostIndex == -1) {
            return url;
        }
        // Without backup hosts, or with an index past the end, the original URL is returned.
        if (backupHosts == null || backupHosts.size() == 0 || hostIndex >= backupHosts.size()) {
            return url;
        }
        LPBJUrl lpbjUrl = LPBJUrl.parse(url);
        // The host is swapped only when the URL's host matches the configured host; for example
        // with backupHosts [B0, B1] and index 1, a URL on that host becomes the same URL on B1,
        // and a URL on any other host is left alone.
        if (!TextUtils.isEmpty(host)
                && host.equals(lpbjUrl.getHost())) {
            url = url.replaceFirst(lpbjUrl.getHost(), backupHosts.get(hostIndex));
        }

        return url;
    }

    void sendDrawText(String clazz, String content) {
        shapeDispatcher.sendDrawTextConfirmed(clazz, content);
    }

    void eraseShapes(String clazz, int pageIndex) {
        // The dispatcher erases locally and returns the ids it removed; an empty result means
        // nothing to report, so ShapeVM is not called.
        String shapeIds = shapeDispatcher.eraseShapes(clazz, pageIndex);
        if (TextUtils.isEmpty(shapeIds)) {
            return;
        }
        shapeVM.eraseShapes(clazz, pageIndex, shapeIds);
    }

    void requestPageAllShape(int currentPageIndex) {
        // Out-of-range indices, a null entry or a released adapter request nothing.
        if (currentPageIndex >= docModels.size() || currentPageIndex < 0) {
            return;
        }
        if (docModels.get(currentPageIndex) == null) {
            return;
        }
        if (shapeVM == null) {
            return;
        }
        // Pages whose doc id is "0" are identified by pageId; all other documents by page index.
        if ("0".equals(docModels.get(currentPageIndex).docId)) {
            shapeVM.requestPageAllShape(docModels.get(currentPageIndex).docId, docModels.get(currentPageIndex).pageId);
        } else {
            shapeVM.requestPageAllShape(docModels.get(currentPageIndex).docId, docModels.get(currentPageIndex).index);
        }
    }

    /**
     * Host compared against picture URLs in getBackupUrl; when null or empty, no URL is rewritten.
     */
    private String host;

    /** The page's picture has loaded, so its shapes can be placed on it: they are asked for. */
    void setCurrentPage(int pageIndex) {
        requestPageAllShape(pageIndex);
    }

    void setHost(String host) {
        this.host = host;
    }

    boolean isContextAlive(Context context) {
        if (context == null) return false;
        // Any context that is not an Activity counts as alive.
        if (context instanceof Activity) {
            return !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
        } else {
            return true;
        }
    }
}
