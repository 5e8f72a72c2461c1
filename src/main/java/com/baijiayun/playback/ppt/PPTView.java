/*
 * Shows slides during playback inside a RelativeLayout, choosing once between an animated slide
 * view and a static whiteboard view. attachRoom creates a PPTVM with this view as its callback and
 * starts it, and the VM then drives the view through initDocList, updatePage and the other
 * callback methods. The first initDocList builds one child, and later calls are sent to whichever
 * child exists. For animated slides, onAnimPageChangeStart and onAnimPageChangeFinish bracket a
 * page change with the isAnimPPTPageChange flag, and on finish the shapes for the new page are
 * requested. Listeners set before the child exists are stored and handed over when it is built.
 */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.RelativeLayout;

import com.baijiayun.log.BJFileLog;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.mocklive.PlaybackRoomImpl;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.ppt.animppt.LPAnimPPTRouterCallbackListener;
import com.baijiayun.playback.ppt.photoview.OnViewTapListener;
import com.baijiayun.playback.ppt.photoview.PhotoView;
import com.baijiayun.playback.util.DisplayUtils;
import com.baijiayun.playback.viewmodel.PPTVM;
import com.baijiayun.playback.viewmodel.quiz.DocListModel;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.logging.AliLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPTView extends RelativeLayout implements LPAnimPPTRouterCallbackListener, PPTVM.LPPPTFragmentInterface {

    private static final String TAG = PPTView.class.getSimpleName();
    private Context context;
    private PBRoom pbRoom;
    private List<DocListModel.DocItem> mDocList = new ArrayList<>();
    /**
     * -1 means no page has been shown yet. updatePage turns it into 0 on its first pass, and on
     * the animated path onAnimPageChangeFinish sets it.
     */
    private int mPageIndex = -1;
    /**
     * Last step reported by the animated view. It is reset to -1 on a page switch so the same-step
     * check in updatePage cannot skip the first step of the new page.
     */
    private int mStep = -1;
    private boolean isInit;
    private AnimPPTView animPPT;
    private WhiteboardView staticPPT;
    private PPTVM pptvm;
    private boolean isLoadFinish;
    /**
     * True from onAnimPageChangeStart until onAnimPageChangeFinish or start(). While it is set,
     * updatePage and onAnimPageSize return early and a second start is ignored.
     */
    public AtomicBoolean isAnimPPTPageChange = new AtomicBoolean(false);
    /**
     * Holds the page and the size that requestAllShapes uses. It is replaced on page-change
     * finish, and its width and height are written by onAnimPageSize.
     */
    private LPAnimChangeModel lpAnimChangeModel = new LPAnimChangeModel();
    private boolean isDoubleTapScaleEnable = true;
    private OnViewTapListener onViewTapListener;
    private GestureDetector.OnDoubleTapListener onDoubleTapListener;

    public PPTView(Context context) {
        this(context, null);
    }

    public PPTView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * True only for a PlaybackRoomImpl with a non-empty room token. Without it, isAnimPPT always
     * picks the static view.
     */
    private boolean isLiveOnline;

    /**
     * Must run before initDocList, because both child views attach to pbRoom.
     */
    public void attachRoom(PBRoom room) {
        pbRoom = room;
        isLiveOnline = room instanceof PlaybackRoomImpl && !TextUtils.isEmpty(room.getRoomToken());
        pptvm = room.newPPTVM(this);
        pptvm.start();
    }

    /**
     * Children are destroyed but their references are kept. Only pptvm is nulled, so a second call
     * skips it.
     */
    public void destroy() {
        if (pptvm != null) {
            pptvm.destroy();
            pptvm = null;
        }
        if (staticPPT != null) {
            staticPPT.destroy();
        }
        if (animPPT != null) {
            animPPT.destroy();
        }
    }

    @Override
    public void start() {
        isAnimPPTPageChange.set(false);
    }

    @Override
    public void onLoadFinish() {
        isLoadFinish = true;
    }

    @Override
    public void initDocList(List<DocListModel.DocItem> docList) {
        BJLog.d(TAG, "initDocList:" + docList.size());
        BJFileLog.d(PPTView.class, "initDocList " + docList.size());
        AliLogger.getInstance().logInfo("initDocList " + docList.size());
        // The list is replaced, not merged.
        mDocList = docList;
        if (!isInit) {
            if (isAnimPPT()) {
                initAnimPPTView(pbRoom);
            } else {
                initStaticPPTView(pbRoom);
            }
            isInit = true;
        }
        if (isAnimPPT()) {
            animPPT.setDocList(mDocList);
        } else {
            staticPPT.setDocList(mDocList);
        }
        // Copies the current page into the model so later shape requests use it.
        lpAnimChangeModel.page = mPageIndex;
    }

    private void initAnimPPTView(PBRoom room) {
        animPPT = new AnimPPTView(this);
        animPPT.attachRoom(room);
        // Listeners stored before creation are passed on here, so taps set earlier still reach the
        // child.
        animPPT.setOnViewTapListener(onViewTapListener);
        animPPT.setOnDoubleTapListener(onDoubleTapListener);
    }

    private void initStaticPPTView(PBRoom room) {
        staticPPT = new WhiteboardView(context);
        staticPPT.attachPBRoom(room);
        addView(staticPPT, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        staticPPT.setOnViewTapListener(onViewTapListener);
        staticPPT.setOnDoubleTapListener(onDoubleTapListener);
        staticPPT.setDoubleTapScaleEnable(isDoubleTapScaleEnable);
    }

    /**
     * Before init, the checks run in order: online room, static mode not forced, API level 21 or
     * higher, a non-empty list, then any item with a pptUrl. For example, an online room with two
     * docs where only the second has a pptUrl returns true.
     */
    private boolean isAnimPPT() {
        // Once a child is made, it decides.
        if (isInit) {
            return animPPT != null;
        }
        if (!isLiveOnline) {
            return false;
        }
        //用户配置优先使用静态PPT
        if (PBConstants.IS_STATIC_PPT_MODE) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (mDocList == null || mDocList.isEmpty()) {
            return false;
        }

        for (DocListModel.DocItem item : mDocList) {
            if (!TextUtils.isEmpty(item.pptUrl)) {
                return true;
            }
        }
        return false;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        // If the child does not exist yet, the listener is only stored and is applied when the
        // child is built.
        onViewTapListener = listener;
        if (isAnimPPT()) {
            if (animPPT != null) {
                animPPT.setOnViewTapListener(onViewTapListener);
            }
        } else {
            if (staticPPT != null) {
                staticPPT.setOnViewTapListener(onViewTapListener);
            }
        }
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
        if (isAnimPPT()) {
            if (animPPT != null) {
                animPPT.setOnDoubleTapListener(listener);
            }
        } else {
            if (staticPPT != null) {
                staticPPT.setOnDoubleTapListener(listener);
            }
        }
    }

    @Override
    public void setMaxPage(int maxPage) {

    }

    @Override
    public void updatePage(LPAnimChangeModel animChangeModel, boolean isStepChange) {
        // The page is recorded even when the method returns early below.
        lpAnimChangeModel.page = animChangeModel.page;
        // The animated view ignores page updates until onLoadFinish, while the static view never
        // waits.
        if (!isLoadFinish && isAnimPPT()) {
            return;
        }
        // A page of -1 maps to 0. With three docs, page 5 is logged and dropped, and with an empty
        // list any page returns without logging.
        int realPageIndex = animChangeModel.page == -1 ? 0 : animChangeModel.page;
        if (mPageIndex == -1) {
            mPageIndex = 0;
        }
        if (realPageIndex >= mDocList.size()) {
            if (mDocList.size() != 0) {
                AliLogger.getInstance().logError("PPTView updatePage 下标越界 index=" + realPageIndex + ", mDocList.size()=" + mDocList.size());
            }
            return;
        }

        if (isAnimPPT()) {
            if (isAnimPPTPageChange.get()) {
                return;
            }
            // Same page and same step does nothing. Same page with a new step replays changePage
            // with that step. A different page calls changePage and resets mStep so the finish
            // callback sets it.
            if (mPageIndex == realPageIndex) {
                if (mStep == animChangeModel.step) {
                    return;
                }
                animPPT.changePage(realPageIndex, animChangeModel.step);
            } else {
                animPPT.changePage(realPageIndex, animChangeModel.step);
                mStep = -1;
            }
        } else {
            // The static view receives the index and the step flag directly.
            staticPPT.updatePage(realPageIndex, isStepChange);
        }
    }

    @Override
    public void onAnimPageChangeFinish(LPAnimChangeModel animChangeModel) {
        if (!isAnimPPT()) {
            return;
        }
        isAnimPPTPageChange.set(false);
        lpAnimChangeModel = animChangeModel;
        mPageIndex = animChangeModel.page;
        mStep = animChangeModel.step;
        if (!animChangeModel.isStepChange) {
            requestAllShapes(lpAnimChangeModel);
        }
    }

    @Override
    public void onAnimPageChangeStart(boolean isNotAnimPage) {
        if (isAnimPPTPageChange.get()) {
            return;
        }
        isAnimPPTPageChange.set(true);
        // Shapes are cleared unless the new page has no animation.
        if (!isNotAnimPage) {
            clearShape();
        }
    }

    @Override
    public void onAnimPageLoadError(int errorCode, String errorMessage) {
        BJLog.w(TAG, "onError:" + errorMessage + "   errorCode:" + errorCode);
    }

    @Override
    public void onAnimPageSize(int width, int height) {
        if (!isAnimPPT()) {
            return;
        }
        if (isAnimPPTPageChange.get()) {
            return;
        }
        if (width > 0 && height > 0) {
            lpAnimChangeModel.width = width;
            lpAnimChangeModel.height = height;
            clearShape();
            requestAllShapes(lpAnimChangeModel);
        }
    }

    @Override
    public void onAnimMaxPageChanged(int maxPage, boolean hasPPTAnim, boolean hasStep) {

    }

    private void clearShape() {
        animPPT.getWhiteboardView().onShapeClear();
    }

    /**
     * The model's width and height are treated as dp and converted to pixels by dip2px. The size
     * is set before the page's shapes are requested, and the display rect is reset with the same
     * pixel values afterwards.
     */
    private void requestAllShapes(LPAnimChangeModel animChangeModel) {
        int currentWidth = DisplayUtils.dip2px(context, animChangeModel.width);
        int currentHeight = DisplayUtils.dip2px(context, animChangeModel.height);
        animPPT.getWhiteboardView().setCurrentWidth(currentWidth);
        animPPT.getWhiteboardView().setCurrentHeight(currentHeight);
        animPPT.getWhiteboardView().setIdentity(animChangeModel.page);
        animPPT.getWhiteboardView().requestPageAllShapes(animChangeModel.page);
        animPPT.getWhiteboardView().resetDisplayRec(currentWidth, currentHeight);
    }

    /**
     * Only the static view takes this setting. The value is kept and applied when the static view
     * is built.
     */
    public void setDoubleTapScaleEnable(boolean enable) {
        isDoubleTapScaleEnable = enable;
        if (staticPPT != null) {
            staticPPT.setDoubleTapScaleEnable(enable);
        }
    }

    @Override
    public void setPPTShowWay(PBConstants.LPPPTShowWay showWay) {
        if (isAnimPPT()) {
            // On the animated path, the setting goes to the whiteboard inside the animated view.
            animPPT.getWhiteboardView().setPPTShowWay(showWay);
        } else {
            staticPPT.setPPTShowWay(showWay);
        }
    }

    public void sizeChange() {
        // Only the animated view is told about size changes.
        if (isAnimPPT()) {
            animPPT.sizeChange();
        }
    }
}
