/*
 * Puts an animated PPT view under a whiteboard view inside a PPTView and routes events between the
 * two layers. It also maps page changes to document and page keys for loading and erasing strokes.
 * Callers should call setReceivePresenter before setup, because createViews hands the presenter
 * the new view only if one is already set. setup creates the views once and attaches them in
 * order. It then makes this whiteboard the dispatcher's only board and adds hidden arrow buttons.
 * docList, currentPageIndex and pageChangeEndModel are shared by the page and erase methods, so
 * setDocList must run before pages are switched.
 */
package com.baijiayun.livecore.ppt;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTReceivePresenter;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The whiteboard reports touches through OnBoardTouchListener, and this class answers by fading
 * the arrow buttons in and out.
 */
class AnimPPTController implements WhiteboardView.OnBoardTouchListener {
    private PPTView pptView;
    private WhiteboardView whiteboardView;
    private LPAnimPPTView animPPTView;
    private ShapeDispatcher shapeDispatcher;
    private ImageView previousButton;
    private ImageView nextButton;
    private OnDoubleTapListener doubleTapListener;
    private OnViewTapListener viewTapListener;
    /**
     * docList holds the absolute page list. Page indexes index into it, and each entry carries the
     * docId, index and pageId used to key strokes.
     */
    private List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    private boolean flipEnable = true;
    private boolean touchAble = true;
    private LPAnimPPTReceivePresenter receivePresenter;
    private int currentPageIndex = 0;
    private LiveRoom liveRoom;
    private ShapeVM shapeVM;
    /**
     * pageChangeEndModel is null until the first onPageChangeEnd, and both erase methods do
     * nothing while it is null.
     */
    private LPAnimPPTPageChangeEndModel pageChangeEndModel;
    private int maxPage;

    AnimPPTController(PPTView pptView) {
        this.pptView = pptView;
    }

    private void createViews(LiveRoom liveRoom) {
        // Views are built only when both are null, so calling setup again reuses the existing pair
        // instead of loading the URL a second time.
        if (animPPTView == null && whiteboardView == null) {
            animPPTView = new LPAnimPPTView(pptView.getContext(), liveRoom);
            whiteboardView = new WhiteboardView(pptView.getContext());
            whiteboardView.setShouldUserH5TouchEvent(false);
            // The two views are registered as each other's router listeners in both directions, so
            // events can pass from either layer to the other.
            animPPTView.setRouterListener(whiteboardView);
            // 设置 Router
            whiteboardView.setAnimPPT(true);
            whiteboardView.setLPAnimRouterListener(animPPTView);
            // The URL loads only after animPPTView exists, because loadAnimPPTUrl calls
            // animPPTView.loadUrl directly.
            loadAnimPPTUrl(liveRoom);

            if (receivePresenter != null) {
                receivePresenter.setView(animPPTView);
            }
            animPPTView.setPPTPresenter(receivePresenter);
            // Touch and flip flags and the tap listeners are kept in fields so values set before
            // the views exist still apply here.
            whiteboardView.setTouchAble(touchAble);
            whiteboardView.setOnDoubleTapListener(doubleTapListener);
            whiteboardView.setOnViewTapListener(viewTapListener);
            // 设置更多监听器
            whiteboardView.setLpAnimPPTRequestListener(pptView);
            whiteboardView.setOnBoardTouchListener(this);
            whiteboardView.setShapeSendListener(pptView);
            whiteboardView.setOnPageSelectedListener(pptView);
            whiteboardView.setFlipEnable(flipEnable);
            whiteboardView.setOnWindowSizeListener(pptView);
            whiteboardView.setBackgroundColor(ContextCompat.getColor(pptView.getContext(), R.color.lp_ppt_transparent));
        }
    }

    /**
     * Both arrows start at alpha 0, so they stay invisible until onBoardTouch raises one of them
     * during a touch.
     */
    private void addArrowButtons() {
        previousButton = new ImageView(pptView.getContext());
        previousButton.setImageResource(R.drawable.lp_ic_previous_action);
        RelativeLayout.LayoutParams previousParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        previousParams.addRule(RelativeLayout.CENTER_VERTICAL);
        previousParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        previousParams.leftMargin = DisplayUtils.dip2px(pptView.getContext(), 10);
        previousButton.setAlpha(0);
        previousButton.setLayoutParams(previousParams);

        nextButton = new ImageView(pptView.getContext());
        nextButton.setImageResource(R.drawable.lp_ic_next_action);
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextParams.rightMargin = DisplayUtils.dip2px(pptView.getContext(), 10);
        nextButton.setAlpha(0);
        nextButton.setLayoutParams(nextParams);

        pptView.addView(previousButton);
        pptView.addView(nextButton);
    }

    /**
     * Does nothing until createViews has built both views.
     */
    private void attachViews() {
        if (pptView == null || whiteboardView == null || animPPTView == null) {
            return;
        }
        // Each view is removed first if it already has a parent, so a repeated setup re-adds it
        // instead of adding a child that is still attached.
        if (whiteboardView.getParent() != null) {
            pptView.removeView(whiteboardView);
        }
        if (animPPTView.getParent() != null) {
            pptView.removeView(animPPTView);
        }
        pptView.setBackgroundColor(pptView.getPPTBgColor());
        // The animated view is added before the whiteboard, so the whiteboard is drawn on top and
        // receives touches first.
        pptView.addView(animPPTView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pptView.addView(whiteboardView, layoutParams);
    }

    /**
     * Steps run in a fixed order. The views must exist before attachViews and addWhiteboard, and
     * the whiteboard must be registered before applyEditMode sets its mode.
     */
    void setup(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        createViews(liveRoom);
        shapeDispatcher = pptView.getShapeDispatcher();

        attachViews();

        // The dispatcher list is cleared first, so this whiteboard is the only one that receives
        // dispatched shapes in animated mode.
        shapeDispatcher.clearWhiteboardList();
        shapeDispatcher.setAnimPPTEnabled(true);
        shapeDispatcher.addWhiteboard(whiteboardView);

        shapeVM = pptView.getShapeVM();

        addArrowButtons();

        applyEditMode();
    }

    /**
     * Builds a query string from the room id, token, user fields and group id, then loads it in
     * the animated view. Any exception, such as a failed encoding or a missing user, is printed
     * and the view is not loaded.
     */
    public void loadAnimPPTUrl(LiveRoom liveRoom) {
        try {
            String avatar = liveRoom.getCurrentUser().getAvatar();
            // An empty avatar is normalised to an empty string before it is URL-encoded.
            if (TextUtils.isEmpty(avatar)) {
                avatar = "";
            }

            String animPPTUrl = LPConstants.BASE_ANIM_PPT_URL;
            animPPTUrl += "?class_id=" + liveRoom.getRoomId();
            animPPTUrl += "&token=".concat(((LiveRoomImpl) liveRoom).getRoomToken());
            animPPTUrl += "&user_avatar=" + URLEncoder.encode(avatar, "UTF-8");
            animPPTUrl += "&user_name=".concat(liveRoom.getCurrentUser().getName());
            animPPTUrl += "&user_number=".concat(liveRoom.getCurrentUser().getNumber());
            animPPTUrl += "&user_type=" + liveRoom.getCurrentUser().getType().getType();
            animPPTUrl += "&user_group=" + liveRoom.getGroupId();

            // When the PPTView has a PC document id, two more flags are appended to the query.
            if (!TextUtils.isEmpty(pptView.getPCDocId())) {
                animPPTUrl += "&has_whiteboard=0";
                animPPTUrl += "&can_page=1";
            }

            animPPTView.loadUrl(animPPTUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the views, the dispatcher and the shape VM, and detaches the presenter from the
     * view. After this, only setup can rebuild the views.
     */
    public void destroy() {
        if (animPPTView != null) {
            animPPTView.destroy();
        }
        animPPTView = null;
        if (whiteboardView != null) {
            whiteboardView.destroy();
        }
        whiteboardView = null;
        nextButton = null;
        previousButton = null;
        if (shapeDispatcher != null) {
            shapeDispatcher.onDestroy();
        }
        shapeDispatcher = null;
        shapeVM = null;

        if (receivePresenter != null) {
            receivePresenter.setView(null);
        }
    }

    /**
     * 清空当前页所有笔画
     */
    void eraseAllShapeOnPage() {
        // When the last page-change model uses relative pages, strokes are erased by its own docId
        // and page. Otherwise they are erased by the docList entry at currentPageIndex.
        if (pageChangeEndModel == null) {
            return;
        }
        if (pageChangeEndModel.useRelativePage) {
            shapeVM.eraseAllShape(pageChangeEndModel.docId, pageChangeEndModel.page);
        } else if (currentPageIndex < docList.size() && docList.get(currentPageIndex) != null) {
            // A docId of "0" keys strokes by pageId and any other docId keys them by index. For
            // example, an entry {docId "0", index 3, pageId 7} erases page 7.
            if ("0".equals(docList.get(currentPageIndex).docId)) {
                shapeVM.eraseAllShape(docList.get(currentPageIndex).docId, docList.get(currentPageIndex).pageId);
            } else {
                shapeVM.eraseAllShape(docList.get(currentPageIndex).docId, docList.get(currentPageIndex).index);
            }
        }
    }

    /**
     * 擦除白板返回的当前页笔画
     */
    void eraseShapes() {
        if (whiteboardView == null || pageChangeEndModel == null) {
            return;
        }
        if (pageChangeEndModel.useRelativePage) {
            // The whiteboard returns the ids of the strokes it erased. An empty result means
            // nothing was erased, so nothing is sent to the shape VM.
            String shapeIds = whiteboardView.eraseShapes();
            if (TextUtils.isEmpty(shapeIds)) {
                return;
            }
            shapeVM.eraseShapes(pageChangeEndModel.docId, pageChangeEndModel.page, shapeIds);
        } else {
            if (currentPageIndex < docList.size() && docList.get(currentPageIndex) != null) {
                String shapeIds = whiteboardView.eraseShapes();
                if (TextUtils.isEmpty(shapeIds)) {
                    return;
                }
                // Uses the same docId "0" rule: pageId is used for docId "0", and index for every
                // other doc.
                shapeVM.eraseShapes(docList.get(currentPageIndex).docId, "0".equals(docList.get(currentPageIndex).docId) ? docList.get(currentPageIndex).pageId : docList.get(currentPageIndex).index, shapeIds);
            }
        }
    }

    void endTouch() {
        if (whiteboardView != null) {
            whiteboardView.touchEnd(null);
        }
    }

    int getCurrentPageIndex() {
        return currentPageIndex;
    }

    void nextPage() {
        whiteboardView.gotoNextPage();
    }

    void prevPage() {
        whiteboardView.gotoPrevPage();
    }

    void refreshTextBoundary() {
        if (whiteboardView != null) {
            whiteboardView.invalidateTextBoundary();
        }
    }

    void pause() {
        if (animPPTView != null) {
            animPPTView.onPause();
        }
    }

    void onSizeChange() {
        if (animPPTView != null) {
            animPPTView.sizeChange();
        }
    }

    @Override
    public void onBoardTouch(boolean previous, int alpha, boolean hasCover) {
        if (previous) {
            if (currentPageIndex > 0) {
                previousButton.setAlpha(alpha);
            }
        } else {
            if (currentPageIndex < pptView.getMaxPage()) {
                nextButton.setAlpha(alpha);
            }
        }
    }

    @Override
    public void onTouchEnd() {
        // Both arrows are hidden again when the touch ends, whichever one was shown.
        previousButton.setAlpha(0);
        nextButton.setAlpha(0);
    }

    /**
     * Both listener setters keep the value in a field so that createViews can apply it to a
     * whiteboard built later.
     */
    void setOnDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
        if (whiteboardView != null) {
            whiteboardView.setOnDoubleTapListener(doubleTapListener);
        }
    }

    void setOnViewTapListener(OnViewTapListener tapListener) {
        this.viewTapListener = tapListener;
        if (whiteboardView != null) {
            whiteboardView.setOnViewTapListener(tapListener);
        }
    }

    public void setCanState(boolean canPage) {
        if (animPPTView != null) {
            animPPTView.setPPTCanState(canPage);
        }
    }

    void setReceivePresenter(LPAnimPPTReceivePresenter presenter) {
        receivePresenter = presenter;
    }

    void setArrowsVisible(boolean isShow) {
        if (isShow) {
            if (previousButton != null && nextButton != null) {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (previousButton != null && nextButton != null) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    void setAuth(boolean auth) {
        if (whiteboardView != null) {
            whiteboardView.setPPTAuth(auth);
        }
    }

    int getDocCount() {
        // Returns 0 when docList is null.
        return docList == null ? 0 : docList.size();
    }

    void setTextSize(int textSize) {
        if (whiteboardView != null) {
            whiteboardView.setPaintTextSize(textSize);
        }
    }

    /**
     * Editable mode starts in shape mode with doodle as the shape. Read-only mode switches the
     * whiteboard back to Normal.
     */
    void applyEditMode() {
        if (pptView.isEditable) {
            if (whiteboardView != null) {
                whiteboardView.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode);
                whiteboardView.setCustomShapeType(LPConstants.ShapeType.Doodle);
            }
        } else {
            if (whiteboardView != null) {
                whiteboardView.setPPTEditMode(LPConstants.PPTEditMode.Normal);
            }
        }
    }

    void setStrokeWidth(float strokeWidth) {
        if (whiteboardView != null) {
            whiteboardView.setShapeStrokeWidth(strokeWidth);
        }
    }

    /**
     * The value is stored even before the whiteboard exists.
     */
    void setMaxPage(int max) {
        maxPage = max;
        if (whiteboardView != null) {
            whiteboardView.setMaxPage(maxPage);
        }
    }

    void toggleEditMode() {
        // Flips the PPTView's shared editable flag, so the PPTView and this controller see the
        // same state.
        pptView.isEditable = !pptView.isEditable;
        applyEditMode();
    }

    void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
        if (whiteboardView != null) {
            whiteboardView.setFlipEnable(flipEnable);
        }
    }

    /**
     * When pages are absolute, model.page is used as an index into docList, and a page past the
     * end of the list is ignored. Relative pages are requested with the model's own docId and
     * page.
     */
    void requestPageShapes(LPAnimPPTPageChangeEndModel model) {
        if (!model.useRelativePage) {
            if (model.page >= docList.size()) {
                return;
            }
            if (shapeVM != null && docList.get(model.page) != null) {
                if ("0".equals(docList.get(model.page).docId)) {
                    shapeVM.requestPageAllShape(docList.get(model.page).docId, docList.get(model.page).pageId);
                } else {
                    shapeVM.requestPageAllShape(docList.get(model.page).docId, docList.get(model.page).index);
                }
            }
        } else {
            shapeVM.requestPageAllShape(model.docId, model.page);
        }
    }

    void setEditMode(LPConstants.PPTEditMode mode) {
        if (whiteboardView != null) {
            whiteboardView.setPPTEditMode(mode);
        }
    }

    void setShapeColor(int color) {
        if (whiteboardView != null) {
            whiteboardView.setShapeColor(color);
        }
    }

    void sendDrawText(String url, String text) {
        if (whiteboardView != null) {
            whiteboardView.sendDrawTextConfirmed(url, text);
        }
    }

    /**
     * Relative pages use model.page as both the index and the pageId. Absolute pages copy all
     * three keys from the docList entry.
     */
    void applyPageIdentity(LPAnimPPTPageChangeEndModel model) {
        if (model.useRelativePage) {
            whiteboardView.setIdentity(model.docId, model.page, model.page);
        } else {
            if (model.page >= docList.size()) {
                return;
            }
            if (docList.get(model.page) != null) {
                whiteboardView.setIdentity(docList.get(model.page).docId, docList.get(model.page).index, docList.get(model.page).pageId);
            }
        }
    }

    void setDocList(List<LPDocListViewModel.DocModel> docList) {
        // The list is copied, so later changes to the caller's list do not change which pages this
        // controller sees.
        this.docList = new ArrayList<>(docList);
    }

    void setCurrentPageIndex(int pageIndex) {
        this.currentPageIndex = pageIndex;
    }

    void setCustomStrokeWidth(float width) {
        if (whiteboardView != null) {
            whiteboardView.setCustomShapeStrokeWidth(width);
        }
    }

    void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
        if (whiteboardView != null) {
            whiteboardView.setTouchAble(touchAble);
        }
    }

    void setShapeType(LPConstants.ShapeType type) {
        if (whiteboardView != null) {
            whiteboardView.setCustomShapeType(type);
        }
    }

    /**
     * Indexes outside docList are ignored. isControlPage forces the switch even on the current
     * page and also moves the animated view. Otherwise the switch happens only when the target
     * page differs from the current one. Example: switchPage(false, 2) while already on page 2
     * does nothing.
     */
    void switchPage(boolean isControlPage, int pageIndex) {
        if (pageIndex >= docList.size() || pageIndex < 0) {
            return;
        }
        if (isControlPage || (whiteboardView != null && docList.get(pageIndex) != null && pageIndex != currentPageIndex)) {
            LPDocListViewModel.DocModel model = docList.get(pageIndex);
            whiteboardView.setIdentity(model.docId, model.index, model.pageId);
            currentPageIndex = pageIndex;
            if (isControlPage) {
                animPPTView.gotoPage(model.docId, model.index);
            }
        }
    }

    void onPageChangeEnd(LPAnimPPTPageChangeEndModel model) {
        // The reported doc and page are converted to an absolute index, and the model is kept so
        // the erase methods can use relative keys.
        currentPageIndex = liveRoom.getDocListVM().getAbsolutePageIndex(model.docId, model.page);
        pageChangeEndModel = model;
    }

    /**
     * Copies the whiteboard's current image size and offsets into the caller's object, and leaves
     * it unchanged when the whiteboard is missing.
     */
    public void fillLaserPositionInfo(LaserShapeLayer.PositionInfo positionInfo) {
        if (whiteboardView == null || positionInfo == null) {
            return;
        }
        positionInfo.width = whiteboardView.getCurrentWidth();
        positionInfo.height = whiteboardView.getCurrentHeight();
        positionInfo.offsetWidth = whiteboardView.getOffsetWidth();
        positionInfo.offsetHeight = whiteboardView.getOffsetHeight();
    }
}
