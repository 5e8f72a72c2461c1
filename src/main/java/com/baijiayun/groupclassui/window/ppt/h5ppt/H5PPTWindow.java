/*
 * Titled window that shows an H5 courseware document in an LPH5CoursewareView and relays messages
 * between the page and the live room. After the base constructor, initView sets up the title
 * controls and init subscribes to courseware broadcasts and to student PPT-auth changes; setDocId
 * then loads the document. Messages from the page go out through H5CoursewareVM. Received
 * broadcasts, including the cache requested after each page load, are passed back into the page.
 * Users other than teachers and assistants get a touch-blocking mask that auth updates can hide.
 */
package com.baijiayun.groupclassui.window.ppt.h5ppt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.RxUtil;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.viewmodels.H5CoursewareVM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@Deprecated
public class H5PPTWindow extends BaseTitledWindow implements H5PPTEventCallback {

    @Override
    protected void onCreateTopView(Context context) {
        // Inflates the shared PPT window top bar into the title container.
        LayoutInflater.from(context).inflate(R.layout.layout_ppt_window_top, rlTitleContainer);
    }

    @Override
    protected void onCreateFooterView(Context context) {

    }

    @Override
    protected void onCreateContentView(Context context) {
        // The courseware view is created and registered as the callback only once, even if this
        // runs again.
        if (coursewareView == null) {
            coursewareView = new LPH5CoursewareView(context);
            coursewareView.setCallback(this);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlContentContainer.addView(coursewareView, params);
        // For users other than teachers and assistants, a full-size MaskView is added after the
        // web view, so it lies on top and takes their touches.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            maskView = new MaskView(context);
            rlContentContainer.addView(maskView, params);
        }
    }

    private LPH5CoursewareView coursewareView;
    private Disposable disposableOfMessageRev;
    private Disposable disposableOfPPTAuth;
    private H5CoursewareVM coursewareVM;
    /**
     * Package-visible so H5PPTRepositionListener can put it in reposition tuples; null until
     * setDocId is called.
     */
    String docId;
    /**
     * Title text; it stays empty when setDocId finds no document model.
     */
    private String docName = "";
    private MaskView maskView;

    // Swallows touches so users without PPT auth cannot interact with the courseware
    private class MaskView extends View {

        public MaskView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    private void init() {
        coursewareVM = iRouter.getLiveRoom().getH5CoursewareVM();
        // Live and cached broadcasts are merged and forwarded to the page on the main thread;
        // messages with a null value are skipped.
        disposableOfMessageRev = coursewareVM.getObservableOfCoursewareBroadcastReceive()
                .mergeWith(coursewareVM.getObservableOfCoursewareBroadcastCacheReceive())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    if (message.value != null) {
                        coursewareView.callJS(message.value.toString());
                    }
                });
        // Auth lists are handled only when the current user is a student. The mask hides when the
        // list contains the user's number and shows again otherwise. maskView is null for teachers
        // and assistants, hence the check.
        disposableOfPPTAuth = iRouter.getLiveRoom()
                .getDocListVM()
                .getPublishSubjectOfStudentPPTAuth()
                .filter(ppTAuthList -> iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integers -> {
                    if (maskView != null) {
                        maskView.setVisibility(integers.contains(iRouter.getLiveRoom().getCurrentUser().getNumber()) ? View.GONE : View.VISIBLE);
                    }
                });
        setOnWindowRepositionListener(new H5PPTRepositionListener(this));
    }

    private void initView() {
        // Other users get no close or maximize buttons. For teachers and assistants, close is not
        // done here but published as a ClosePPTWindow tuple carrying this docId.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            ivClose.setVisibility(View.GONE);
            ivMaxFull.setVisibility(View.GONE);
            ivMaxSync.setVisibility(View.GONE);
        } else {
            ivClose.setOnClickListener(v -> iRouter.getSubjectByKey(EventKey.ClosePPTWindow)
                    .onNext(new PPTWindow.Tuple(docId, true)));
        }
        tvTitle.setText(docName);
    }

    public H5PPTWindow(Context context) {
        super(context);
        initView();
        init();
    }

    public String getDocId() {
        return docId;
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are disposed before the base teardown, so no broadcast or auth update
        // reaches the window after it is destroyed.
        RxUtil.dispose(disposableOfMessageRev);
        RxUtil.dispose(disposableOfPPTAuth);
        super.onDestroy();
    }

    public void setDocId(String docId) {
        // docId is stored even when no model is found, so close and reposition events still carry
        // it; the page is then not loaded and the title is kept. For example, docId "abc" with
        // model url U loads "U?id=abc".
        this.docId = docId;
        LPDocumentModel model = coursewareVM.getDocInfoByDocId(docId);
        if (model == null) {
            return;
        }
        coursewareView.loadUrl(model.url + "?id=" + docId);
        docName = model.name;
        if (tvTitle != null) {
            tvTitle.setText(docName);
        }
    }

    @Override
    public void onPageLoadFinish() {
        // Each finished page load requests the broadcast cache, which arrives through the merged
        // subscription from init and is passed into the page.
        if (coursewareVM == null) {
            return;
        }
        coursewareVM.requestCoursewareBroadcastCache();
    }

    @Override
    public void onPageLoadError(int errorCode, String description) {

    }

    @Override
    public void send(String message) {
        if (coursewareVM == null) {
            return;
        }
        // A non-null LPError means the broadcast was not sent. Codes -26 and -27 each show their
        // own toast, and any other code is silent.
        LPError lpError = coursewareVM.sendH5CoursewareBroadcast(message);
        if (lpError != null) {
            if (lpError.getCode() == -26) {
                showToastMessage("消息体过长");
            } else if (lpError.getCode() == -27) {
                showToastMessage("发送消息过于频繁");
            }
        }

    }

    /**
     * Each of the four layout methods records isReceive with setReceiveOrder before the base
     * layout change, then re-hides for other users the maximize buttons that initView hid.
     */
    public void maxInFull(boolean isReceive) {
        setReceiveOrder(isReceive);
        super.maxInFull();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            ivMaxFull.setVisibility(View.GONE);
        }
    }

    public void maxInSync(boolean isReceive) {
        setReceiveOrder(isReceive);
        super.maxInSync();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            ivMaxSync.setVisibility(View.GONE);
        }
    }

    public void resetInFull(boolean isReceive) {
        setReceiveOrder(isReceive);
        super.resetInFull();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            ivMaxFull.setVisibility(View.GONE);
            ivMaxSync.setVisibility(View.GONE);
        }
    }

    public void resetInSync(boolean isReceive) {
        setReceiveOrder(isReceive);
        super.resetInSync();
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            ivMaxSync.setVisibility(View.GONE);
            ivMaxFull.setVisibility(View.GONE);
        }
    }
}
