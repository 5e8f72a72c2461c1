/*
 * Hosts one courseware document in a fixed-ratio titled window: a PPTView fills the content area,
 * and the footer holds page, authorization and remarks controls. The constructor stores the
 * document id, role and shared ShapePaint, and registers as a ShapePaint listener so toolbar
 * changes (color, stroke, text size, shape, edit mode) reach the PPTView. It then sets up the
 * controls by role. Page and remarks updates arrive through PPTWindowStatusListener, which reads
 * and writes this window's package-private fields. Close and bring-to-front are published as
 * router events keyed by the document id, and onDestroy undoes the registration and destroys the
 * view.
 */
package com.baijiayun.groupclassui.window.ppt;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.dialog.CommonDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseFixedRatioTitledWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

/**
 * 课件窗
 */
public class PPTWindow extends BaseFixedRatioTitledWindow implements ShapePaint.IShapePaintListener {
    public static final String INTERACTIVE_CLASS_PPT_WINDOW_SCALE = "scale";
    public static final String INTERACTIVE_CLASS_PPT_WINDOW_MOVE = "move";
    /**
     * Created in onCreateContentView and set to null in onDestroy; the ShapePaint callbacks below
     * dereference it without a check.
     */
    PPTView pptView;
    /**
     * Set to true by PPTWindowStatusListener once an H5 page-count callback arrives; until then an
     * H5 document has its page controls hidden.
     */
    boolean hasPageCountChangeCallback;
    /**
     * Once true, setPPTAuthView keeps the page buttons hidden even when authorization is granted.
     */
    boolean shouldHidePageView;
    TextView pptPage;
    private ImageView ivPrevPage, ivNextPage;
    private ImageView ivPPTAuth;
    private ImageView mWindowPptRemarks;
    TextView mWindowRemarksInfo;
    String docId;
    ShapePaint shapePaint;
    LPUserType mUserType;
    private String docName = "";
    /**
     * True while remarks are in the shown state; the remarks icon click flips it, and the status
     * listener changes remark visibility only while it is true.
     */
    boolean mRemarksEnable = true;
    private Context mContext;

    public PPTWindow(Context context, String docId, ShapePaint shapePaint, LPUserType type) {
        super(context);
        this.docId = docId;
        this.shapePaint = shapePaint;
        mUserType = type;
        mContext = context;
        shapePaint.registerShapePaintListener(this);
        // initPPTDoc and initRemarks dereference pptView and the footer views, so those must
        // already exist when the constructor body runs.
        initPPTDoc();
        initRemarks();
    }

    private void initPPTDoc() {
        pptView.initPCParams(docId);
        pptView.initDocList(iRouter.getLiveRoom().getDocListVM().getDocList());
        // Linear scan of the room's doc list where the first matching id wins; with no match
        // docName stays empty and the title is blank.
        for (LPDocListViewModel.DocModel docModel : iRouter.getLiveRoom().getDocListVM().getDocList()) {
            if (docModel.docId.equals(docId)) {
                docName = docModel.name;
                break;
            }
        }
        // Students get no close or maximize buttons, but their title and footer stay visible.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            ivClose.setVisibility(View.GONE);
            ivMaxFull.setVisibility(View.GONE);
            ivMaxSync.setVisibility(View.GONE);
            tvTitle.setText(docName);
            rlFooterContainer.setVisibility(View.VISIBLE);
        } else {
            // For teacher and assistant the title and footer follow the current edit mode: shown
            // in Normal, hidden in any other mode.
            if (shapePaint.getPPtEditMode() == LPConstants.PPTEditMode.Normal)
                showTitleFooter();
            else
                hideTitleFooter();

            tvTitle.setText(docName);
            // Closing is requested through the router rather than done here, with a Tuple whose
            // isH5PPT is false.
            ivClose.setOnClickListener(v -> iRouter.getSubjectByKey(EventKey.ClosePPTWindow).onNext(new Tuple(docId)));
            // A tap asks the router to bring this window to the front; the null check skips it
            // once the router is gone.
            setOnSingleTapListener(event -> {
                if (iRouter == null) return;
                iRouter.getSubjectByKey(EventKey.PPTWindowBringToFront).onNext(docId);
            });
            setOnWindowRepositionListener(new PPTRepositionListener(this));

            if (shapePaint.getPPtEditMode() == LPConstants.PPTEditMode.Normal)
                rlFooterContainer.setVisibility(View.VISIBLE);
        }

        //设置课件翻页
        ivNextPage.setOnClickListener(v -> pptView.gotoNextPage());
        // Page turns are wired for every role; whether the buttons can be seen is decided by
        // setPPTAuthView and updatePageInfoVisibility.
        ivPrevPage.setOnClickListener(v -> pptView.gotoPrevPage());
    }

    private void initRemarks() {

        // The PPTView's own remarks display is turned off; remarks go to the footer text, which
        // the status listener fills.
        pptView.setRemarksEnable(false);

        // Only teacher and assistant see the remarks toggle; other roles get the toggle and the
        // text set INVISIBLE, which keeps their layout space.
        if (mUserType == LPUserType.Teacher || mUserType == LPUserType.Assistant) {
            mWindowPptRemarks.setVisibility(View.VISIBLE);
        } else {
            mWindowPptRemarks.setVisibility(View.INVISIBLE);
            mWindowRemarksInfo.setVisibility(View.INVISIBLE);
        }
        mWindowPptRemarks.setOnClickListener(view -> {
            // Example: with mRemarksEnable true, a click shows the unselected icon, hides the text
            // and leaves the flag false; the next click shows the selected icon, reveals the text
            // only if it is non-empty, and sets the flag back to true.
            if (mRemarksEnable) {
                mWindowPptRemarks.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iv_remarks_nor));
                mWindowRemarksInfo.setVisibility(View.INVISIBLE);
            } else {
                mWindowPptRemarks.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iv_remarks_select));

                if (mWindowRemarksInfo.getText() == null || TextUtils.isEmpty(mWindowRemarksInfo.getText().toString())) {
                    mWindowRemarksInfo.setVisibility(View.INVISIBLE);
                } else {
                    mWindowRemarksInfo.setVisibility(View.VISIBLE);
                }
            }

            mRemarksEnable = !mRemarksEnable;
        });

    }

    /**
     * Shows or hides the page label and both page buttons together; the status listener uses it to
     * hide them for H5 documents.
     */
    final void updatePageInfoVisibility(boolean visible) {
        pptPage.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivPrevPage.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivNextPage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getDocId() {
        return docId;
    }

    @Override
    public String getId() {
        return docId;
    }

    public PPTView getPPTView() {
        return pptView;
    }

    /**
     * Only teacher or assistant windows collapse here; a student's title and footer are never
     * hidden by this method.
     */
    public void hideTitleFooter() {
        if (iRouter.getLiveRoom().isTeacherOrAssistant()) {
            rlTitleContainer.setVisibility(View.GONE);
            rlFooterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets whether the window receives orders before the base maximize. After the base call, roles
     * other than teacher and assistant have the full-screen button hidden.
     */
    public void maxInFull(boolean canRequest) {
        setReceiveOrder(canRequest);
        super.maxInFull();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant())
            ivMaxFull.setVisibility(View.GONE);
    }

    /**
     * Same pattern as maxInFull, but for the synced maximize button.
     */
    public void maxInSync(boolean canRequest) {
        setReceiveOrder(canRequest);
        super.maxInSync();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant())
            ivMaxSync.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateContentView(Context context) {
        // The view is attached to the live room before any listener is set. Its built-in page view
        // is hidden, and the footer label filled by the status listener shows the page instead.
        pptView = new PPTView(context);
        pptView.attachLiveRoom(iRouter.getLiveRoom());
        pptView.hidePageView();
        pptView.setShowPaintOwnerEnable(true);
        // Taps on the slide are broadcast as a background single-tap event.
        pptView.setOnViewTapListener((view, x, y) -> {
            if (iRouter != null) {
                iRouter.getSubjectByKey(EventKey.BgSingleTapConfirmed).onNext(true);
            }
        });

        pptView.setPPTStatusListener(new PPTWindowStatusListener(this));

        pptView.setOnDoubleTapListener(new PPTDoubleTapListener(this));

        // A load error opens a dialog with the code and message formatted into the error text,
        // plus a retry button; PPTDialogListener handles the buttons.
        pptView.setPPTErrorListener((code, error) -> new CommonDialog(context, String.format(getString(R.string.anim_ppt_load_error), code, error), -1
                , new PPTDialogListener(this))
                .setNegativeRes(context.getResources().getString(R.string.anim_ppt_retry))
                .show());
        rlContentContainer.addView(pptView);
    }

    @Override
    protected void onCreateFooterView(Context context) {
        //inflate底部
        View bottomLayout = LayoutInflater.from(context).inflate(R.layout.layout_ppt_window_footer, rlFooterContainer);
        // The layout is inflated straight into rlFooterContainer, so the returned view is that
        // container and these lookups search inside it.
        pptPage = bottomLayout.findViewById(R.id.window_center_pageNumber);
        ivPrevPage = bottomLayout.findViewById(R.id.window_titled_prev_page);
        ivNextPage = bottomLayout.findViewById(R.id.window_titled_next_page);
        ivPPTAuth = bottomLayout.findViewById(R.id.window_titled_ppt_auth);

        mWindowPptRemarks = bottomLayout.findViewById(R.id.window_ppt_remarks);
        mWindowRemarksInfo = bottomLayout.findViewById(R.id.window_remarks_info);

        // Scrolling lets long remarks be read inside the text view; the status listener resets the
        // scroll to the top on each page.
        mWindowRemarksInfo.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void onCreateTopView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ppt_window_top, rlTitleContainer);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further ShapePaint callbacks, which would otherwise reach
        // pptView after it is set to null.
        if (shapePaint != null)
            shapePaint.unregisterShapePaintListener(this);
        if (pptView != null)
            pptView.destroy();
        pptView = null;
        super.onDestroy();
    }

    @Override
    public void onSendDrawTextConfirmed(String content, String extraObj) {
        pptView.sendDrawTextConfirmed(content, extraObj);
    }

    @Override
    public void onShapeColorChange(int color) {
        pptView.setPaintColor(color);
    }

    @Override
    public void onShapeCustomStrokeWidthChange(float strokeWidth) {
        pptView.setCustomShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void onShapeDoodleStrokeWidthChange(float strokeWidth) {
        pptView.setShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void onShapeEditModeChange(LPConstants.PPTEditMode ppTmode) {
        // Normal mode shows the title and footer and any other mode hides them; both calls act
        // only for teacher and assistant.
        pptView.setPPTEditMode(ppTmode);
        if (ppTmode == LPConstants.PPTEditMode.Normal) showTitleFooter();
        else hideTitleFooter();
    }

    @Override
    public void onShapeTextSizeChange(int size) {
        pptView.setPaintTextSize(size);
    }

    @Override
    public void onShapeTypeChange(LPConstants.ShapeType shapeType) {
        pptView.setShapeType(shapeType);
    }

    /**
     * Resets the full layout, then hides both maximize buttons for roles other than teacher and
     * assistant.
     */
    public void resetInFull(boolean canRequest) {
        setReceiveOrder(canRequest);
        super.resetInFull();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            ivMaxFull.setVisibility(View.GONE);
            ivMaxSync.setVisibility(View.GONE);
        }
    }

    /**
     * Same as resetInFull, but for the synced layout.
     */
    public void resetInSync(boolean canRequest) {
        setReceiveOrder(canRequest);
        super.resetInSync();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            ivMaxSync.setVisibility(View.GONE);
            ivMaxFull.setVisibility(View.GONE);
        }
    }

    /**
     * The auth button appears only when animated PPT is enabled. The page buttons follow hasAuth
     * unless shouldHidePageView forces them off, and hasAuth reaches the PPTView in every case.
     */
    public void setPPTAuthView(boolean hasAuth) {
        if (hasAuth && !shouldHidePageView) {
            ivPPTAuth.setVisibility(pptView.isAnimPPTEnable() ? View.VISIBLE : View.GONE);
            ivPrevPage.setVisibility(View.VISIBLE);
            ivNextPage.setVisibility(View.VISIBLE);
        } else {
            ivPPTAuth.setVisibility(View.GONE);
            ivPrevPage.setVisibility(View.GONE);
            ivNextPage.setVisibility(View.GONE);

        }
        pptView.setAnimPPTAuth(hasAuth);
    }

    public void showTitleFooter() {
        if (iRouter.getLiveRoom().isTeacherOrAssistant()) {
            rlTitleContainer.setVisibility(View.VISIBLE);
            rlFooterContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Router event payload holding a document id plus an optional action, H5 flag and size. Fields
     * the chosen constructor does not set keep Java defaults: null, false or 0.
     */
    public static class Tuple {
        public String docId;
        public String action;
        public boolean isH5PPT;
        public int width, height;

        public Tuple(String docId) {
            this(docId, false);
        }

        public Tuple(String docId, boolean isH5PPT) {
            this.docId = docId;
            this.isH5PPT = isH5PPT;
        }

        public Tuple(String action, String docId, int width, int height) {
            this.action = action;
            this.docId = docId;
            this.width = width;
            this.height = height;
        }
    }
}
