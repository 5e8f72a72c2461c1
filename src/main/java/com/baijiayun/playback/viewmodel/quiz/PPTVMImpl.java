/*
 * Joins two streams on the main thread: the flattened page items from the doc list view model and
 * the replayed page-change signals. Each item list replaces the previous one and is handed to the
 * fragment, with its last index as the max page. Each page signal is remembered. After either
 * event, once both are known, the remembered page is found among the items and the fragment is
 * moved there, so a page that came first is applied when the items arrive. Nothing is subscribed
 * until start is called.
 */
package com.baijiayun.playback.viewmodel.quiz;

import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.signalanalysisengine.signal.DocSignal;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.PPTVM;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Gives the PPT view the documents' pages and, for each replayed page change, the page's index in
 * them (the whiteboard, doc "0", by its whiteboard page). A page known before the documents is
 * shown once they come.
 */
public class PPTVMImpl implements PPTVM {
    private final LPPPTFragmentInterface fragment;
    private final LPSDKContext sdkContext;
    private final DocListVM docListVM;
    private Disposable disposable;
    private List<DocListModel.DocItem> docItems;
    private DocSignal lastPage;

    public PPTVMImpl(LPPPTFragmentInterface fragment, LPSDKContext sdkContext, DocListVM docListVM) {
        this.fragment = fragment;
        this.sdkContext = sdkContext;
        this.docListVM = docListVM;
    }

    @Override
    public void start() {
        // Object is the common type of the two streams; onChange tells them apart with instanceof.
        disposable = Observable.<Object>merge(docListVM.getObservableOfDocItems(), sdkContext.getRoomServer().getObservableOfPageChange())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChange);
    }

    @SuppressWarnings("unchecked")
    private void onChange(Object change) {
        if (change instanceof DocSignal) {
            lastPage = (DocSignal) change;
        } else {
            docItems = (List<DocListModel.DocItem>) change;
            fragment.initDocList(docItems);
            // Example: 5 items give a max page of 4, and an empty list gives -1.
            fragment.setMaxPage(docItems.size() - 1);
        }
        // Both are needed; whichever arrived first waits here for the other.
        if (docItems == null || lastPage == null) return;
        String docId = lastPage.getDocId();
        // For the whiteboard, doc "0", the whiteboard page number is the one matched against the
        // item pages.
        int page = "0".equals(docId) ? lastPage.getWhiteboardPage() : lastPage.getPage();
        for (int i = 0; i < docItems.size(); i++) {
            if (docItems.get(i).docId.equals(docId) && docItems.get(i).page == page) {
                LPAnimChangeModel model = new LPAnimChangeModel();
                model.page = i;
                // A missing step means step 0.
                model.step = lastPage.getData().has("step") ? lastPage.getData().get("step").getAsInt() : 0;
                // The first match wins; if nothing matches, the fragment is left on its current
                // page.
                fragment.updatePage(model, false);
                return;
            }
        }
    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(disposable);
    }
}
