/*
 * Shows one courseware document in a plain window that builds its own layout. onCreateView
 * inflates the shared titled-window layout, finds its footer and content containers, then adds a
 * PPTView and the footer controls. The constructor then wires paging and remarks to those views.
 * ShapePaint changes are forwarded to the PPTView, and status callbacks go to
 * SecondTemplatePPTStatusListener. updateBlackBoard, updatePageInfoVisibility and updateRemarkInfo
 * are package-private for callers in this package. Page turns and page-change results are
 * published as courseware-preview router events, and showing or hiding chrome affects only the
 * footer.
 */
package com.baijiayun.groupclassui.window.ppt;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.dialog.CommonDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.widget.DragScaleRelativeLayout;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPConstants.LPUserType;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

/**
 * 课件窗
 */
public class PPTWindowForSecondTemplate extends BaseWindow implements ShapePaint.IShapePaintListener {

    PPTView pptView;
    boolean hasPageCountChangeCallback;
    boolean shouldHidePageView;
    TextView pptPage;
    /**
     * Root of the inflated layout; initViews finds both containers below inside it.
     */
    private DragScaleRelativeLayout dragScaleRelativeLayout;
    private FrameLayout rlContentContainer;
    private FrameLayout rlFooterContainer;
    private ImageView ivPrevPage, ivNextPage;
    private ImageView ivPPTAuth;
    private ImageView mWindowPptRemarks;
    private TextView mWindowRemarksInfo;
    private String docId;
    ShapePaint shapePaint;
    private Context mContext;
    private LPUserType mUserType;

    /**
     * True while remarks are in the shown state; flipped by the remarks icon and checked by
     * updateRemarkInfo.
     */
    private boolean mRemarksEnable = true;


    public PPTWindowForSecondTemplate(Context context, String docId, ShapePaint shapePaint, LPUserType type) {
        super(context);
        this.docId = docId;
        this.shapePaint = shapePaint;
        this.mUserType = type;
        this.mContext = context;
        // Registered before initialization so ShapePaint changes reach this window; onDestroy
        // removes the registration.
        shapePaint.registerShapePaintListener(this);
        initPPTDoc();
        initRemarks();
    }


    private void initPPTDoc() {
        pptView.initPCParams(docId);
        pptView.initDocList(iRouter.getLiveRoom().getDocListVM().getDocList());


        // At creation students always get the footer, while teacher and assistant see it only in
        // Normal edit mode.
        if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            rlFooterContainer.setVisibility(View.VISIBLE);
        } else {

            if (shapePaint.getPPtEditMode() == LPConstants.PPTEditMode.Normal)
                showTitleFooter();
            else
                hideTitleFooter();

        }
        // The page label is made visible for every role; updatePageInfoVisibility can hide it
        // later.
        pptPage.setVisibility(View.VISIBLE);


        //设置课件翻页
        ivNextPage.setOnClickListener(v ->{
                    pptView.gotoNextPage();
                    iRouter.getSubjectByKey(EventKey.CoursewarePreview).onNext(false);
                }
        );
        ivPrevPage.setOnClickListener(v ->{
                    pptView.gotoPrevPage();
                    iRouter.getSubjectByKey(EventKey.CoursewarePreview).onNext(false);
                }
                );
    }

    private void initRemarks() {

        // Remarks show in the footer text view instead of the PPTView's own display.
        pptView.setRemarksEnable(false);

        if (mUserType == LPUserType.Teacher || mUserType == LPUserType.Assistant) {
            mWindowPptRemarks.setVisibility(View.VISIBLE);
        } else {
            mWindowPptRemarks.setVisibility(View.INVISIBLE);
            mWindowRemarksInfo.setVisibility(View.INVISIBLE);
        }
        // Same toggle as the first window: a click in the shown state hides the text, and a click
        // in the hidden state reveals it only when non-empty, then the flag flips.
        mWindowPptRemarks.setOnClickListener(view -> {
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
     * Must run before onCreateContentView and onCreateFooterView, which add views into the
     * containers found here. The shared layout's scale icon is hidden.
     */
    private void initViews() {
        dragScaleRelativeLayout.findViewById(R.id.window_titled_scale_icon).setVisibility(View.GONE);
        rlFooterContainer = dragScaleRelativeLayout.findViewById(R.id.window_titled_footer_container);
        rlContentContainer = dragScaleRelativeLayout.findViewById(R.id.window_titled_content);
    }

    /**
     * Hides only the footer, and only for teacher or assistant.
     */
    private void hideTitleFooter() {
        if (iRouter.getLiveRoom().isTeacherOrAssistant()) {
            rlFooterContainer.setVisibility(View.GONE);
        }
    }


    /**
     * A page-change model whose docId is "0" hides the footer, and any other id shows it. Either
     * way, a new DocModel copying the model's doc id and page is published as the preview
     * page-change result.
     */
    final void updateBlackBoard(LPAnimPPTPageChangeEndModel lpAnimPPTPageChangeEndModel) {
        if ("0".equals(lpAnimPPTPageChangeEndModel.docId)) {
            hideTitleFooter();
        } else {
            showTitleFooter();
        }
        LPDocListViewModel.DocModel docModel = new LPDocListViewModel.DocModel();
        docModel.docId = lpAnimPPTPageChangeEndModel.docId;
        docModel.page = lpAnimPPTPageChangeEndModel.page;
        iRouter.getSubjectByKey(EventKey.CoursewarePreviewPageChangeRes).onNext(docModel);
    }

    final void updatePageInfoVisibility(boolean visible) {
        pptPage.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivPrevPage.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivNextPage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the remark text and scrolls it to the top. While remarks are in the shown state, empty
     * text hides the view and non-empty text shows it for teacher or assistant only; in the hidden
     * state visibility is left for the next icon click.
     */
    final void updateRemarkInfo(String remarks) {
        mWindowRemarksInfo.setText(remarks);
        mWindowRemarksInfo.scrollTo(0, 0);

        int visible = mWindowRemarksInfo.getVisibility();
        if (TextUtils.isEmpty(remarks) && mRemarksEnable) {
            if (visible == View.VISIBLE) {
                mWindowRemarksInfo.setVisibility(View.INVISIBLE);
            }
        } else if (!TextUtils.isEmpty(remarks) && mRemarksEnable) {
            if (mUserType == LPUserType.Teacher || mUserType == LPUserType.Assistant) {
                if (visible != View.VISIBLE) {
                    mWindowRemarksInfo.setVisibility(View.VISIBLE);
                }
            }
        }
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
     * Order matters: initViews finds the containers, then the content and footer are built into
     * them. The layout is inflated with no parent and its root is returned.
     */
    @Override
    protected View onCreateView(Context context) {
        dragScaleRelativeLayout = (DragScaleRelativeLayout) LayoutInflater.from(context).inflate(R.layout.bjy_group_window_titled, null);
        initViews();

        onCreateContentView(context);
        onCreateFooterView(context);
        return dragScaleRelativeLayout;
    }

    @Override
    public void onDestroy() {
        if (shapePaint != null)
            shapePaint.unregisterShapePaintListener(this);
        // The listener is unregistered before pptView is destroyed and cleared, since the
        // ShapePaint callbacks use pptView unchecked.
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
        // Unlike PPTWindow, the edit mode only reaches the PPTView; footer visibility does not
        // change here.
        pptView.setPPTEditMode(ppTmode);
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
     * The auth button needs animated PPT to be enabled. The page buttons follow hasAuth unless
     * shouldHidePageView forces them off, and the PPTView always receives hasAuth.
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


    /**
     * Builds the PPTView the same way PPTWindow does, but with the second-template status,
     * double-tap and dialog listeners. It adds the view to the content container and returns it.
     */
    private View onCreateContentView(Context context) {
        pptView = new PPTView(context);
        pptView.attachLiveRoom(iRouter.getLiveRoom());
        pptView.hidePageView();
        pptView.setShowPaintOwnerEnable(true);
        pptView.setOnViewTapListener((view, x, y) -> {
            iRouter.getSubjectByKey(EventKey.BgSingleTapConfirmed).onNext(true);
        });


        pptView.setPPTStatusListener(new SecondTemplatePPTStatusListener(this));


        pptView.setOnDoubleTapListener(new SecondTemplateDoubleTapListener(this));


        pptView.setPPTErrorListener((code, error) -> new CommonDialog(context, String.format(getString(R.string.anim_ppt_load_error), code, error), -1
                , new SecondTemplateDialogListener(this))
                .setNegativeRes(context.getResources().getString(R.string.anim_ppt_retry))
                .show());
        rlContentContainer.addView(pptView);
        return pptView;
    }


    /**
     * Inflated into rlFooterContainer, so the returned view is that container; these lookups fill
     * the fields used by the constructor and updateRemarkInfo.
     */
    private View onCreateFooterView(Context context) {
        //inflate底部
        View bottomLayout = LayoutInflater.from(context).inflate(R.layout.layout_ppt_window_footer, rlFooterContainer);
        pptPage = bottomLayout.findViewById(R.id.window_center_pageNumber);
        ivPrevPage = bottomLayout.findViewById(R.id.window_titled_prev_page);
        ivNextPage = bottomLayout.findViewById(R.id.window_titled_next_page);
        ivPPTAuth = bottomLayout.findViewById(R.id.window_titled_ppt_auth);

        mWindowPptRemarks = bottomLayout.findViewById(R.id.window_ppt_remarks);
        mWindowRemarksInfo = bottomLayout.findViewById(R.id.window_remarks_info);

        mWindowRemarksInfo.setMovementMethod(new ScrollingMovementMethod());


        return bottomLayout;
    }

    /**
     * Shows only the footer, and only for teacher or assistant.
     */
    private void showTitleFooter() {
        if (iRouter.getLiveRoom().isTeacherOrAssistant()) {
            rlFooterContainer.setVisibility(View.VISIBLE);
        }
    }


}
