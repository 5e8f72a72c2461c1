/*
 * Puts the H5 animated page and a picture-less WhiteboardView into the host, the whiteboard on
 * top. attachRoom must come before setDocList, because the first doc list builds the page URL from
 * the room's id and token. Later doc lists only update the whiteboard. Taps and double taps are
 * taken by the whiteboard, which lies over the page.
 */
package com.baijiayun.playback.ppt;

import android.view.GestureDetector;
import android.view.ViewGroup;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.ppt.animppt.LPAnimPPTView;
import com.baijiayun.playback.ppt.photoview.OnViewTapListener;
import com.baijiayun.playback.viewmodel.quiz.DocListModel;

import java.util.List;

/**
 * The animated PPT in its host: the H5 page (LPAnimPPTView) with a whiteboard of the replayed
 * shapes over it. The page is loaded once the documents are known.
 */
class AnimPPTView {
    private final PPTView host;
    private final LPAnimPPTView animPPTView;
    private final WhiteboardView whiteboardView;
    private PBRoom room;
    private boolean loaded;

    AnimPPTView(PPTView host) {
        this.host = host;
        animPPTView = new LPAnimPPTView(host.getContext());
        animPPTView.setRouterListener(host);
        // Added before the whiteboard, so in the FrameLayout the whiteboard draws over the page
        // and gets touches first.
        host.addView(animPPTView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        whiteboardView = new WhiteboardView(host.getContext());
        whiteboardView.hidePicture();
        host.addView(whiteboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    void attachRoom(PBRoom room) {
        this.room = room;
        animPPTView.setPBRoom(room);
        whiteboardView.attachPBRoom(room);
    }

    void setOnViewTapListener(OnViewTapListener listener) {
        whiteboardView.setOnViewTapListener(listener);
    }

    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        whiteboardView.setOnDoubleTapListener(listener);
    }

    void setDocList(List<DocListModel.DocItem> docList) {
        whiteboardView.setDocList(docList);
        // loaded keeps the page from reloading on later doc lists; e.g. room 42 loads
        // BASE_ANIM_PPT_URL followed by ?class_id=42&token=<token>&is_playback=1.
        if (!loaded) {
            loaded = true;
            animPPTView.loadUrl(PBConstants.BASE_ANIM_PPT_URL + "?class_id=" + room.getRoomId()
                    + "&token=" + room.getRoomToken() + "&is_playback=1");
        }
    }

    void changePage(int page, int step) {
        animPPTView.gotoPage(page, step);
    }

    void sizeChange() {
        animPPTView.sizeChange();
    }

    WhiteboardView getWhiteboardView() {
        return whiteboardView;
    }

    /**
     * The whiteboard's destroy also releases its ShapeVM.
     */
    void destroy() {
        animPPTView.destroy();
        whiteboardView.destroy();
    }
}
