/*
 * Keeps at most one display at a time, a static pager or an animated controller, with displayMode
 * saying which; initDocList picks the display, and tearDown removes the old one before the other
 * is built. Drawing settings and listeners are cached in fields, so applySettings can push them
 * into each new display. Page turns run both ways: room changes arrive through onRoomPageChange,
 * and local turns through onPageSelected or onAnimPageChangeEnd, which ask the room to change page
 * only with PPT auth and when the room is on another page. Outgoing shapes are converted to models
 * and sent through shapeVM, and incoming ones are converted for each whiteboard that
 * shapeDispatcher holds for their document and page. attachLiveRoom must come before initDocList,
 * because setting up a display reads the DocListVM from liveRoom.
 */
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTReceivePresenter;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A live room's documents, a page at a time: static pages in a ShapeViewPager through
 * PPTPagerAdapter, or, for a document with an animated version, its animated page through
 * AnimPPTController. It follows the room's page changes and, with PPT auth, makes them; it hands
 * the drawing settings to its pages and passes shapes between them and the room's ShapeVM. After
 * initPCParams it shows one document only.
 */
public class PPTView extends RelativeLayout implements WhiteboardView.LPShapeSendListener,
        WhiteboardView.OnPageSelectedListener, WhiteboardView.OnWindowSizeListener,
        WhiteboardView.LPAnimPPTRequestListener, ShapeVM.LPShapeReceiverListener {

    public interface PPTStatusListener {
        void onPPTViewAttached();

        /** A page is shown: model has its document and page within it. */
        void onPageChange(LPAnimPPTPageChangeEndModel model, String remarks);

        void onH5PageCountChange(String docId, int count);
    }

    public interface PPTErrorListener {
        /** The animated PPT page failed to load. */
        void onAnimPPTLoadError(int code, String message);
    }

    /** Position of the page shown, among the pages of the pager. */
    int currentPageIndex;
    /**
     * Set only in STATIC mode, by setUpStatic; tearDown sets it back to null.
     */
    ShapeViewPager viewPager;
    /**
     * The same object as this, typed as the page-selected listener for the package's helpers.
     */
    final WhiteboardView.OnPageSelectedListener pageChangeListener = this;
    /** Whether the animated PPT's board starts drawing. */
    boolean isEditable;

    /**
     * Incoming shapes go to every whiteboard it returns for a document and page; tearDown clears
     * its list, so boards of an old display stop receiving shapes.
     */
    private final ShapeDispatcher shapeDispatcher = new ShapeDispatcher();
    /**
     * Holds the DocListVM subscriptions made in attachLiveRoom; destroy disposes them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TextView pageView;
    private final TextView remarksView;
    private LiveRoom liveRoom;
    private ShapeVM shapeVM;
    private PPTPagerAdapter pagerAdapter;
    private AnimPPTController animController;
    /**
     * NOT_INIT until initDocList sets up a display; STATIC means viewPager and pagerAdapter are
     * set, and ANIM means animController is set.
     */
    private PPTDisplayMode displayMode = PPTDisplayMode.NOT_INIT;
    /** The pages shown by the pager: the room's pages, or one document's. */
    private List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    /**
     * When null, every document in the room's list is shown. initPCParams sets it, and it filters
     * both initDocList and onRoomPageChange.
     */
    private String pcDocId;
    /**
     * Gates sending local page turns to the room; it is re-read from DocListVM whenever student
     * PPT auth changes.
     */
    private boolean pptAuth;
    /**
     * When false, initDocList always picks the static display.
     */
    private boolean animPPTEnable = true;
    private boolean remarksEnable = true;
    private final int pptBgColor = Color.WHITE;
    private PPTStatusListener statusListener;
    private PPTErrorListener errorListener;
    private OnViewTapListener viewTapListener;
    private OnDoubleTapListener doubleTapListener;
    // The drawing settings, for the pages of a display made later.
    private int paintColor = Color.RED;
    private int paintTextSize = 14;
    private float strokeWidth = 4;
    private float customStrokeWidth = 2;
    /**
     * Null until setShapeType is first called; applySettings skips it then.
     */
    private LPConstants.ShapeType shapeType;
    private LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    private boolean touchAble = true;
    private boolean flingEnable = true;

    public PPTView(Context context) {
        this(context, null);
    }

    /**
     * Adds the page number at bottom right and the notes at bottom left. A static display is later
     * inserted at index 0, beneath them.
     */
    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new TextView(context);
        pageView.setTextColor(Color.DKGRAY);
        LayoutParams pageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pageParams.addRule(ALIGN_PARENT_BOTTOM);
        pageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(pageView, pageParams);
        remarksView = new TextView(context);
        remarksView.setTextColor(Color.DKGRAY);
        LayoutParams remarksParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remarksParams.addRule(ALIGN_PARENT_BOTTOM);
        remarksParams.addRule(ALIGN_PARENT_LEFT);
        addView(remarksView, remarksParams);
    }

    //===================== room and documents =====================

    public void attachLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        // The view hands itself to the new ShapeVM as its shape receiver; destroy removes it again
        // through removeShapeReceiver.
        shapeVM = liveRoom.newShapeVM(this);
        DocListVM docListVM = liveRoom.getDocListVM();
        pptAuth = docListVM.hasPPTAuth();
        // Every change to the doc list re-runs initDocList, which can switch the display mode.
        disposables.add(docListVM.getObservableOfDocListChanged().subscribe(this::initDocList));
        disposables.add(docListVM.getObservableOfPageChange().subscribe(this::onRoomPageChange));
        // The emitted value is ignored; auth is read again from DocListVM and pushed to the
        // display.
        disposables.add(docListVM.getPublishSubjectOfStudentPPTAuth().subscribe(numbers -> setPPTAuth(docListVM.hasPPTAuth())));
    }

    /** Shows only this document's pages. */
    public void initPCParams(String docId) {
        // Takes effect at the next initDocList; the display already shown is not rebuilt.
        pcDocId = docId;
    }

    /**
     * Shows the pages of the room's list (or of the one document), each static, or animated when a
     * page has an animated version and animated PPT is on, on the page the room is on.
     */
    public void initDocList(List<LPDocListViewModel.DocModel> docModels) {
        // Keeps the pages of pcDocId, or all pages when it is null, and notes whether any kept
        // page has a non-empty pptUrl.
        List<LPDocListViewModel.DocModel> pages = new ArrayList<>();
        boolean anim = false;
        for (LPDocListViewModel.DocModel model : docModels) {
            if (pcDocId == null || pcDocId.equals(model.docId)) {
                pages.add(model);
                anim |= !TextUtils.isEmpty(model.pptUrl);
            }
        }
        docList = pages;
        // The room's page within pcDocId; with no pcDocId, page 0 is used.
        int roomPage = pcDocId == null ? 0 : getDocListVM().getCurrentPage(pcDocId);
        // One kept page with a pptUrl is enough to pick the animated display. For example, two
        // documents where only one has a pptUrl still go animated.
        if (anim && animPPTEnable) {
            // The display is rebuilt only when the mode changes, so a list change within the same
            // mode keeps the current display.
            if (displayMode != PPTDisplayMode.ANIM) {
                setUpAnim();
            }
            // The controller gets the whole list passed in, not the filtered pages, so its indexes
            // line up with getAbsolutePageIndex.
            animController.setDocList(docModels);
            int index = pcDocId == null ? 0 : getDocListVM().getAbsolutePageIndex(pcDocId, roomPage);
            // A negative index leaves the animated page where it is.
            if (index >= 0) {
                animController.switchPage(true, index);
            }
        } else {
            if (displayMode != PPTDisplayMode.STATIC) {
                setUpStatic();
            }
            pagerAdapter.setDocModels(pages);
            // indexOf gives -1 when the room's page isn't among the pages, and max clamps that to
            // the first page. For example, with pcDocId "a", pages a0, a1 and a2, and the room on
            // page 2, the index is 2.
            int index = Math.max(0, indexOf(pcDocId, roomPage));
            // The pager is moved without animation only to a valid index that differs from its
            // current one.
            if (viewPager.getCurrentItem() != index && index < pages.size()) {
                viewPager.setCurrentItem(index, false);
            } else {
                // When no move is made, the current item is passed to onPageSelected directly, so
                // the page number, notes and status listener still update.
                onPageSelected(viewPager.getCurrentItem(), "");
            }
        }
    }

    private void setUpStatic() {
        // tearDown resets displayMode to NOT_INIT, so the new mode is set after it.
        tearDown();
        displayMode = PPTDisplayMode.STATIC;
        viewPager = new ShapeViewPager(getContext());
        pagerAdapter = new PPTPagerAdapter(this);
        pagerAdapter.setHost(getDocListVM().getPPTHost());
        pagerAdapter.setBackupHosts(getDocListVM().getPPTBackupHosts());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // Inserting at index 0 keeps the pager beneath the page-number and notes views.
        addView(viewPager, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pushes the cached drawing settings and listeners into the new display.
        applySettings();
    }

    private void setUpAnim() {
        tearDown();
        displayMode = PPTDisplayMode.ANIM;
        animController = new AnimPPTController(this);
        animController.setReceivePresenter(new LPAnimPPTReceivePresenter());
        animController.setup(liveRoom);
        // Child views from the animated display would otherwise cover the text views, so both are
        // raised.
        pageView.bringToFront();
        remarksView.bringToFront();
        applySettings();
    }

    /** Removes the display shown, static or animated. */
    private void tearDown() {
        // The adapter is detached from the pager before it is released and the pager is removed.
        if (pagerAdapter != null) {
            viewPager.setAdapter(null);
            pagerAdapter.release();
            removeView(viewPager);
        }
        pagerAdapter = null;
        viewPager = null;
        if (animController != null) {
            animController.destroy();
            // The animated display's views are every child except pageView and remarksView. The
            // loop runs backwards so each removal doesn't shift the children still to be visited.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (getChildAt(i) != pageView && getChildAt(i) != remarksView) {
                    removeViewAt(i);
                }
            }
        }
        animController = null;
        shapeDispatcher.clearWhiteboardList();
        displayMode = PPTDisplayMode.NOT_INIT;
    }

    private void applySettings() {
        // The mode is saved first because setShapeType below forces ShapeMode; setPPTEditMode then
        // restores the saved mode.
        LPConstants.PPTEditMode mode = editMode;
        setPaintColor(paintColor);
        setPaintTextSize(paintTextSize);
        setShapeStrokeWidth(strokeWidth);
        setCustomShapeStrokeWidth(customStrokeWidth);
        if (shapeType != null) {
            setShapeType(shapeType);
        }
        setPPTEditMode(mode);
        changeTouchAble(touchAble);
        setFlingEnable(flingEnable);
        setOnViewTapListener(viewTapListener);
        setOnDoubleTapListener(doubleTapListener);
        // Pushes the cached pptAuth into the new display as well.
        setPPTAuth(pptAuth);
    }

    /** Position among the pager's pages of a page of a document (of any, for null), or -1. */
    private int indexOf(String docId, int page) {
        // Returns the first match. With a null docId, any document's page of that number matches;
        // for example, page 0 gives the first document's first page.
        for (int i = 0; i < docList.size(); i++) {
            if ((docId == null || docId.equals(docList.get(i).docId)) && docList.get(i).page == page) {
                return i;
            }
        }
        return -1;
    }

    //===================== pages =====================

    /** The room turned a page: shown when it is a page of the pages shown. */
    private void onRoomPageChange(LPAnimPPTPageChangeEndModel model) {
        // Changes to documents outside the one shown by initPCParams are ignored.
        if (pcDocId != null && !pcDocId.equals(model.docId)) {
            return;
        }
        if (displayMode == PPTDisplayMode.ANIM) {
            // The animated display works in absolute indexes across all documents; an unknown page
            // (-1) or the page already shown causes no switch.
            int index = getDocListVM().getAbsolutePageIndex(model.docId, model.page);
            if (index >= 0 && index != animController.getCurrentPageIndex()) {
                animController.switchPage(true, index);
            }
        } else if (displayMode == PPTDisplayMode.STATIC) {
            // Static mode uses the position among the pager's own pages; a page that isn't among
            // them is ignored.
            int index = indexOf(model.docId, model.page);
            if (index >= 0 && index != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    public void gotoNextPage() {
        if (displayMode == PPTDisplayMode.ANIM) {
            animController.nextPage();
        } else if (displayMode == PPTDisplayMode.STATIC) {
            // onPageSelected drops a step past either end, so on the last page this does nothing.
            onPageSelected(currentPageIndex + 1, "");
        }
    }

    public void gotoPrevPage() {
        if (displayMode == PPTDisplayMode.ANIM) {
            animController.prevPage();
        } else if (displayMode == PPTDisplayMode.STATIC) {
            onPageSelected(currentPageIndex - 1, "");
        }
    }

    /**
     * A static page is to be shown, or the pager has shown it: a page past either end is not gone
     * to. The room is turned to it when the user has PPT auth and the room is elsewhere.
     */
    @Override
    public void onPageSelected(int index, String tag) {
        // Filters out calls made in other modes and out-of-range steps from gotoNextPage and
        // gotoPrevPage; for example, index 5 of 5 pages is dropped.
        if (displayMode != PPTDisplayMode.STATIC || index < 0 || index >= docList.size()) {
            return;
        }
        // After moving the pager it returns at once, so the page is shown and sent to the room
        // only on a call where the pager's current item already equals index.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
            return;
        }
        currentPageIndex = index;
        LPDocListViewModel.DocModel page = docList.get(index);
        showPage(page.docId, page.page, page.totalPage, page.remark);
        // The request is sent only when the room is on another page, so a page change that came
        // from the room is not echoed back to it.
        if (pptAuth && getDocListVM().getCurrentPage(page.docId) != page.page) {
            getDocListVM().requestPageChange(page.docId, page.page);
        }
    }

    @Override
    public void onPageScrolled() {
    }

    private void showPage(String docId, int page, int totalPage, String remark) {
        // page is zero-based, so page 0 of 10 shows "1/10".
        pageView.setText((page + 1) + "/" + totalPage);
        remarksView.setText(remark);
        // Notes are shown only when enabled and non-empty; otherwise the view is hidden.
        remarksView.setVisibility(remarksEnable && !TextUtils.isEmpty(remark) ? VISIBLE : GONE);
        if (statusListener != null) {
            LPAnimPPTPageChangeEndModel model = new LPAnimPPTPageChangeEndModel();
            model.docId = docId;
            model.page = page;
            model.useRelativePage = true;
            statusListener.onPageChange(model, remark);
        }
    }

    /** The animated page turned: its board shows that page, and the room turns to it with auth. */
    @Override
    public void onAnimPageChangeEnd(LPAnimPPTPageChangeEndModel model) {
        // Ignored when no animated display is set up.
        if (animController == null) {
            return;
        }
        // The controller is updated before animPage below reads its current index.
        animController.onPageChangeEnd(model);
        animController.applyPageIdentity(model);
        animController.requestPageShapes(model);
        LPDocListViewModel.DocModel page = animPage();
        if (page == null) {
            return;
        }
        showPage(page.docId, page.page, page.totalPage, page.remark);
        // The same auth and echo check as in onPageSelected.
        if (pptAuth && getDocListVM().getCurrentPage(page.docId) != page.page) {
            getDocListVM().requestPageChange(page.docId, page.page);
        }
    }

    @Override
    public void onAnimPPTLoadError(int code, String message) {
        if (errorListener != null) {
            errorListener.onAnimPPTLoadError(code, message);
        }
    }

    @Override
    public void onH5PageCountChange(String docId, int count) {
        if (statusListener != null) {
            statusListener.onH5PageCountChange(docId, count);
        }
    }

    /** Pages of the document shown. */
    public int getTotalPageNumber() {
        if (displayMode == PPTDisplayMode.ANIM) {
            LPDocListViewModel.DocModel page = animPage();
            return page == null ? 0 : page.totalPage;
        }
        // Static or NOT_INIT mode reads the filtered list, and gives 0 when it is empty.
        return currentPageIndex < docList.size() ? docList.get(currentPageIndex).totalPage : 0;
    }

    /** The page the animated PPT shows, from the room's list, or null. */
    private LPDocListViewModel.DocModel animPage() {
        // The controller's index is absolute across the room's whole list, so it indexes
        // getDocList directly; an out-of-range index gives null.
        int index = animController.getCurrentPageIndex();
        List<LPDocListViewModel.DocModel> all = getDocListVM().getDocList();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    /** The last page that may be gone to, in the display's own numbering. */
    int getMaxPage() {
        // For example, 5 static pages give 4, and an empty list gives -1.
        return (displayMode == PPTDisplayMode.ANIM ? animController.getDocCount() : docList.size()) - 1;
    }

    //===================== shapes to the room =====================

    private LPResRoomShapeSingleModel single(Shape shape, LPWhiteboardViewInfo info, int pointScope) {
        // pointScope is passed on to the converter unchanged.
        LPResRoomShapeSingleModel model = new LPResRoomShapeSingleModel();
        model.docId = info.docId;
        model.page = info.page;
        model.shape = LPShapeConverter.getModelFromShape(shape, info.width, info.height, info.offsetWidth, info.offsetHeight, pointScope);
        return model;
    }

    @Override
    public void sendShape(Shape shape, LPWhiteboardViewInfo info) {
        // Doodles are converted with pointScope 0 and other shapes with 1; info.hasAppend goes
        // along with the add.
        shapeVM.requestShapeAdd(single(shape, info, shape instanceof DoodleShape ? 0 : 1), info.hasAppend);
    }

    @Override
    public void sendShapeAppend(Shape shape, LPWhiteboardViewInfo info, int index) {
        LPResRoomShapeSingleModel model = single(shape, info, 0);
        // The append's index is set on the converted shape model.
        model.shape.index = index;
        shapeVM.requestShapeAppend(model);
    }

    @Override
    public void shapeUpdate(List<Shape> shapes, LPWhiteboardViewInfo info) {
        LPResRoomShapeMultipleModel model = new LPResRoomShapeMultipleModel();
        model.docId = info.docId;
        model.page = info.page;
        model.shapeList = new ArrayList<>();
        // Every shape is converted with pointScope 1 and sent together in one update.
        for (Shape shape : shapes) {
            model.shapeList.add(LPShapeConverter.getModelFromShape(shape, info.width, info.height, info.offsetWidth, info.offsetHeight, 1));
        }
        shapeVM.requestShapeUpdate(model);
    }

    @Override
    public void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo info) {
        // Only laser shapes are sent; others are dropped.
        if (shape instanceof LaserShape) {
            shapeVM.requestShapeLaserUpdate(single(shape, info, 1));
        }
    }

    @Override
    public void eraseShape(Shape shape, String docId, int page) {
        shapeVM.eraseShapes(docId, page, shape.id);
    }

    /** Erases the selected shapes of the page shown. */
    public void eraseShapes() {
        if (displayMode == PPTDisplayMode.ANIM) {
            animController.eraseShapes();
        } else if (displayMode == PPTDisplayMode.STATIC && currentPageIndex < docList.size()) {
            LPDocListViewModel.DocModel page = docList.get(currentPageIndex);
            // Document "0" identifies its page by pageId, and every other document by index.
            pagerAdapter.eraseShapes(page.docId, "0".equals(page.docId) ? page.pageId : page.index);
        }
    }

    //===================== shapes from the room =====================

    private static Shape toShape(LPShapeModel model, WhiteboardView whiteboard) {
        // Converts using that whiteboard's current size and offsets, so one model is scaled
        // separately for each board showing the page.
        return LPShapeConverter.getShapeFromModel(model, whiteboard.getCurrentWidth(), whiteboard.getCurrentHeight(),
                whiteboard.getOffsetWidth(), whiteboard.getOffsetHeight());
    }

    @Override
    public void onWindowSizeChange(WhiteboardView whiteboardView) {
        // Asks the room for every shape on the board's page; this is skipped before a room is
        // attached or while the board has no document.
        if (shapeVM != null && whiteboardView.getDocId() != null) {
            shapeVM.requestPageAllShape(whiteboardView.getDocId(), whiteboardView.getPage());
        }
    }

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel model) {
        for (WhiteboardView whiteboard : shapeDispatcher.getWhiteboards(model.docId, model.page)) {
            whiteboard.onShapeAdd(toShape(model.shape, whiteboard));
        }
    }

    @Override
    public void appendShape(LPResRoomShapeSingleModel model) {
        for (WhiteboardView whiteboard : shapeDispatcher.getWhiteboards(model.docId, model.page)) {
            Shape shape = toShape(model.shape, whiteboard);
            // Only doodles can be appended; a model converting to any other shape is dropped.
            if (shape instanceof DoodleShape) {
                whiteboard.onShapeAppend((DoodleShape) shape, model.shape.smooth);
            }
        }
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel model) {
        for (WhiteboardView whiteboard : shapeDispatcher.getWhiteboards(model.docId, model.page)) {
            List<Shape> shapes = new ArrayList<>();
            for (LPShapeModel shapeModel : model.shapeList) {
                shapes.add(toShape(shapeModel, whiteboard));
            }
            whiteboard.onShapesUpdate(shapes);
        }
    }

    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel model) {
        for (WhiteboardView whiteboard : shapeDispatcher.getWhiteboards(model.docId, model.page)) {
            List<Shape> shapes = new ArrayList<>();
            // Either list may be null. The full set replaces the board's shapes first, then the
            // appends are added onto it.
            if (model.shapeList != null) {
                for (LPShapeModel shapeModel : model.shapeList) {
                    shapes.add(toShape(shapeModel, whiteboard));
                }
            }
            whiteboard.onShapeAll(shapes);
            if (model.shapeAppendList != null) {
                for (LPShapeModel shapeModel : model.shapeAppendList) {
                    Shape shape = toShape(shapeModel, whiteboard);
                    if (shape instanceof DoodleShape) {
                        whiteboard.onShapeAppend((DoodleShape) shape, shapeModel.smooth);
                    }
                }
            }
        }
    }

    @Override
    public void deleteShape(LPResRoomShapeDelModel model) {
        for (WhiteboardView whiteboard : shapeDispatcher.getWhiteboards(model.docId, model.page)) {
            // shapeId may hold several comma-separated ids; for example, "a,b" deletes a and b on
            // every matching board.
            for (String id : model.shapeId.split(",")) {
                whiteboard.onShapeDelete(id);
            }
        }
    }

    @Override
    public void deleteAllShape(LPResRoomShapeDelModel model) {
        for (WhiteboardView whiteboard : shapeDispatcher.getWhiteboards(model.docId, model.page)) {
            whiteboard.onShapeClear();
        }
    }

    @Override
    public void deleteAllShape(LPMockClearCacheModel model) {
    }

    //===================== drawing settings =====================

    public void setPaintColor(int color) {
        // Each setter caches its value, then forwards it to whichever display currently exists.
        paintColor = color;
        if (pagerAdapter != null) pagerAdapter.setPaintColor(color);
        if (animController != null) animController.setShapeColor(color);
    }

    public void setPaintTextSize(int textSize) {
        paintTextSize = textSize;
        if (pagerAdapter != null) pagerAdapter.setPaintTextSize(textSize);
        if (animController != null) animController.setTextSize(textSize);
    }

    public void setShapeStrokeWidth(float width) {
        strokeWidth = width;
        if (pagerAdapter != null) pagerAdapter.setStrokeWidth(width);
        if (animController != null) animController.setStrokeWidth(width);
    }

    public void setCustomShapeStrokeWidth(float width) {
        customStrokeWidth = width;
        if (pagerAdapter != null) pagerAdapter.setCustomShapeStrokeWidth(width);
        if (animController != null) animController.setCustomStrokeWidth(width);
    }

    /** Draws this shape from now on, which also turns shape mode on. */
    public void setShapeType(LPConstants.ShapeType type) {
        shapeType = type;
        // Only the cached mode becomes ShapeMode here; the display receives the type alone.
        editMode = LPConstants.PPTEditMode.ShapeMode;
        if (pagerAdapter != null) pagerAdapter.setCustomShapeType(type);
        if (animController != null) animController.setShapeType(type);
    }

    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        editMode = mode;
        if (pagerAdapter != null) pagerAdapter.setPPTEditMode(mode);
        if (animController != null) animController.setEditMode(mode);
    }

    public void changeTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
        if (pagerAdapter != null) pagerAdapter.setTouchAble(touchAble);
        if (animController != null) animController.setTouchAble(touchAble);
    }

    /** Whether a swipe or fling turns the page. */
    public void setFlingEnable(boolean flingEnable) {
        this.flingEnable = flingEnable;
        if (pagerAdapter != null) pagerAdapter.setFlipEnable(flingEnable);
        // The pager gets the flag as well as the adapter.
        if (viewPager != null) viewPager.setShapeTouchEnable(flingEnable);
        if (animController != null) animController.setFlipEnable(flingEnable);
    }

    private void setPPTAuth(boolean pptAuth) {
        this.pptAuth = pptAuth;
        if (pagerAdapter != null) pagerAdapter.setPPTAuth(pptAuth);
        if (animController != null) animController.setAuth(pptAuth);
    }

    public void setShowPaintOwnerEnable(boolean enable) {
        shapeDispatcher.setShowPaintOwnerEnable(enable);
    }

    public void sendDrawTextConfirmed(String text, String extra) {
        if (pagerAdapter != null) pagerAdapter.sendDrawText(text, extra);
        if (animController != null) animController.sendDrawText(text, extra);
    }

    /** Redraws the pages, the text being edited dropped. */
    public void invalidateCurrentPage() {
        if (pagerAdapter != null) pagerAdapter.invalidateCurrentPage();
        if (animController != null) animController.refreshTextBoundary();
    }

    //===================== animated PPT =====================

    public boolean isAnimPPTEnable() {
        // True only while the animated display is up, not merely when it is enabled. For example,
        // enabled with no page having a pptUrl gives false.
        return displayMode == PPTDisplayMode.ANIM;
    }

    /** Off shows the animated documents' static pages. */
    public void setAnimPPTEnable(boolean enable) {
        animPPTEnable = enable;
        // Rebuilds from the room's full list only once a display exists; before that, the flag
        // waits for the first initDocList.
        if (liveRoom != null && displayMode != PPTDisplayMode.NOT_INIT) {
            initDocList(getDocListVM().getDocList());
        }
    }

    /** Whether the user may turn the animated page's pages. */
    public void setAnimPPTAuth(boolean auth) {
        if (animController != null) {
            // The flag is passed to the controller twice, as setCanState and as setAuth.
            animController.setCanState(auth);
            animController.setAuth(auth);
        }
    }

    public void reloadAnimPPT() {
        if (animController != null) {
            animController.loadAnimPPTUrl(liveRoom);
        }
    }

    //===================== listeners and views =====================

    public void setPPTStatusListener(PPTStatusListener listener) {
        statusListener = listener;
    }

    public void setPPTErrorListener(PPTErrorListener listener) {
        errorListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
        // Cached so that applySettings hands the listener to any display built later.
        if (pagerAdapter != null) pagerAdapter.setOnViewTapListener(listener);
        if (animController != null) animController.setOnViewTapListener(listener);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        doubleTapListener = listener;
        if (pagerAdapter != null) pagerAdapter.setOnDoubleTapListener(listener);
        if (animController != null) animController.setOnDoubleTapListener(listener);
    }

    /** Hides this view's own page number. */
    public void hidePageView() {
        pageView.setVisibility(GONE);
    }

    /** Whether this view shows the page's notes itself. */
    public void setRemarksEnable(boolean enable) {
        remarksEnable = enable;
        if (!enable) {
            // Turning it back on changes nothing until the next page is shown.
            remarksView.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (statusListener != null) {
            statusListener.onPPTViewAttached();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (animController != null) {
            // The animated display is told about the new size; the static pager gets no call here.
            animController.onSizeChange();
        }
    }

    public void destroy() {
        // Subscriptions are disposed first, so no doc list change can rebuild a display during or
        // after teardown.
        disposables.dispose();
        tearDown();
        // The receiver is removed only for the LPShapeViewModel implementation.
        if (shapeVM instanceof LPShapeViewModel) {
            ((LPShapeViewModel) shapeVM).removeShapeReceiver(this);
        }
        shapeVM = null;
        liveRoom = null;
    }

    //===================== for the display's helpers =====================

    ShapeDispatcher getShapeDispatcher() {
        return shapeDispatcher;
    }

    ShapeVM getShapeVM() {
        return shapeVM;
    }

    DocListVM getDocListVM() {
        // Null before attachLiveRoom and after destroy.
        return liveRoom == null ? null : liveRoom.getDocListVM();
    }

    int getPPTBgColor() {
        return pptBgColor;
    }

    String getPCDocId() {
        return pcDocId;
    }

    boolean getPPTAuth() {
        return pptAuth;
    }
}
