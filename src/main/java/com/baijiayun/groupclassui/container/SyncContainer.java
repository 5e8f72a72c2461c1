package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.groupclassui.window.blackboard.BlackImageWindow;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.groupclassui.window.ppt.PPTWindowForSecondTemplate;
import com.baijiayun.groupclassui.window.ppt.h5ppt.H5PPTWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The shared teaching area: the blackboard layer, over the room's tiled whiteboard background,
 * and above it the windows that every client shows in the same place.
 */
public class SyncContainer extends FrameLayout {
    /**
     * Null until setRouter; onSizeChanged checks it before loading the whiteboard background.
     */
    IRouter iRouter;
    BlackboardLayer blackboardLayer;
    /** The height of the blackboard's whiteboard, which scrolls inside the area. */
    int whiteboardHeight;
    /** The brush of this area's blackboard and document windows. */
    ShapePaint shapePaint;
    /** The document windows open here, by document id. */
    final Map<String, BaseWindow> docWindows = new LinkedHashMap<>();
    /** The room's latest doc view update: the documents open in the teaching area and their places. */
    LPDocViewUpdateModel docView;

    /** A touch on the area commits the text being edited (SyncGestureListener). */
    private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new SyncGestureListener(this));

    public SyncContainer(Context context) {
        super(context);
        // The blackboard layer is the first child, so every window added later draws above it.
        blackboardLayer = new BlackboardLayer(context);
        addView(blackboardLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a video window as the room's layout places it: filling this area (MAX), the screen
     * (FULL), or at its place and size here.
     */
    public void showVideoWindow(VideoWindow window, LPPlayerViewUpdateModel.PlayerPosition position) {
        View view = window.getView();
        // The tag lets onSizeChanged place the view again when this area changes size.
        view.setTag(position);
        ViewGroup parent = this;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        switch (LivecoreEnumSwitchMap.playerActionSwitchMap[position.action.ordinal()]) {
            // MAX keeps the match-parent params, so the view follows this area's size without
            // being placed again.
            case 5: // MAX
                break;
            case 6: // FULL
                // The cast assumes this area lives in a GroupClassActivity.
                parent = ((GroupClassActivity) getContext()).fullContainer;
                break;
            default: // ADD, REPOSITION, NORMAL and STICK
                params = placeOf(position);
        }
        // A view with a parent must be removed from it before another parent can add it; one
        // already here only gets new params.
        if (view.getParent() != parent) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            parent.addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
    }

    private LayoutParams placeOf(LPPlayerViewUpdateModel.PlayerPosition position) {
        // Position values are shares of this area. For example, on a 1200 × 800 area, width 0.25
        // gives 300 px and x 0.5 gives a left margin of 600. Before layout both sizes are 0, so
        // everything is 0 until onSizeChanged runs.
        LayoutParams params = new LayoutParams(Math.round(position.width * getWidth()), Math.round(position.height * getHeight()));
        params.leftMargin = Math.round(position.x * getWidth());
        params.topMargin = Math.round(position.y * getHeight());
        return params;
    }

    /** The windows placed here keep their shares of the area when its size changes. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The blackboard scrolls over three heights of the area.
        whiteboardHeight = h * 3;
        // setRouter and the first size change can come in either order; each loads the background
        // only once the other has happened.
        if (iRouter != null) post(this::loadWhiteboardBackground);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Match-parent views follow this area by themselves, so only placed video views get
            // new params. Windows in the full-screen container are not children here.
            if (child.getTag() instanceof LPPlayerViewUpdateModel.PlayerPosition
                    && child.getLayoutParams().width != LayoutParams.MATCH_PARENT) {
                child.setLayoutParams(placeOf((LPPlayerViewUpdateModel.PlayerPosition) child.getTag()));
            } else if (child.getTag() instanceof LPDocViewElementModel) {
                child.setLayoutParams(placeOf((LPDocViewElementModel) child.getTag()));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector sees every touch, but returning false leaves each touch to the child views.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void setRouter(IRouter router) {
        iRouter = router;
        Glide.with(this).asBitmap().load(router.getLiveRoom().getWhiteboardBackgroundUrl()).into(new SyncBgTarget(this));
        // The blackboard follows the brush and the room's shapes, on the room's whiteboard
        // background tiled over its scrollable height.
        shapePaint = new ShapePaint(router);
        BlackImageWindow blackImageWindow = getBlackboardLayer().getBlackImageWindow();
        blackImageWindow.setShapePaint(shapePaint);
        blackImageWindow.initListener();
        if (whiteboardHeight > 0) loadWhiteboardBackground();
        // Documents: every client opens, places and closes the windows of the room's doc view
        // update; the teacher's close, tap, move, scale and full screen change it for the room.
        // The room's documents and H5 coursewares are asked for now, to be known when one opens.
        LiveRoom liveRoom = router.getLiveRoom();
        liveRoom.getDocListVM();
        liveRoom.getH5CoursewareVM();
        // Once the room's documents are known: the documents already open, then each change.
        liveRoom.getDocListVM().getObservableOfDocListChanged().take(1)
                .flatMap(docs -> liveRoom.getObservableOfDocViewUpdate())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::showDocView);
        router.getSubjectByKey(EventKey.ClosePPTWindow).ofType(PPTWindow.Tuple.class).subscribe(tuple -> {
            List<LPDocViewElementModel> all = copyOfDocView();
            // An id that is not in the list leaves the list unchanged, but the request is still
            // sent.
            all.remove(elementOf(all, tuple.docId));
            requestDocView("remove", tuple.docId, all);
        });
        router.getSubjectByKey(EventKey.PPTWindowBringToFront).ofType(String.class).subscribe(docId -> {
            List<LPDocViewElementModel> all = copyOfDocView();
            LPDocViewElementModel element = elementOf(all, docId);
            // The list order is the stacking order, with the last element on top. An unknown
            // window or the top one sends nothing.
            if (element == null || all.indexOf(element) == all.size() - 1) return;
            all.remove(element);
            all.add(element);
            requestDocView("front", docId, all);
        });
        router.getSubjectByKey(EventKey.RepositionPPTWindow).ofType(PPTWindow.Tuple.class).subscribe(tuple -> {
            List<LPDocViewElementModel> all = copyOfDocView();
            LPDocViewElementModel element = elementOf(all, tuple.docId);
            // Before layout the width is 0, and dividing by it would give infinite shares.
            if (element == null || getWidth() == 0) return;
            // For a move, the tuple's width and height carry the new left and top in pixels. For
            // example, 300 on a 1200 px area is stored as "0.25".
            if (PPTWindow.INTERACTIVE_CLASS_PPT_WINDOW_MOVE.equals(tuple.action)) {
                element.x = String.valueOf((float) tuple.width / getWidth());
                element.y = String.valueOf((float) tuple.height / getHeight());
            } else {
                element.width = String.valueOf((float) tuple.width / getWidth());
                element.height = String.valueOf((float) tuple.height / getHeight());
            }
            requestDocView(tuple.action, tuple.docId, all);
        });
    }

    /** The PPT windows open here, for their pages to be redrawn. */
    public List<PPTWindow> getPPTWindows() {
        List<PPTWindow> windows = new ArrayList<>();
        for (BaseWindow window : docWindows.values()) {
            if (window instanceof PPTWindow) windows.add((PPTWindow) window);
        }
        return windows;
    }

    /**
     * Opens a window for each document of the update not yet open, places each by its shares of
     * this area (full screen when its full is 1), stacks them in its order and closes the rest.
     */
    private void showDocView(LPDocViewUpdateModel model) {
        // Set first, because copyOfDocView reads it.
        docView = model;
        // The courseware manager adds a document to the whole list, an H5 courseware to its own.
        List<LPDocViewElementModel> allDocs = copyOfDocView(), h5Docs = new ArrayList<>();
        for (LPDocViewElementModel element : allDocs) {
            if (iRouter.getLiveRoom().getH5CoursewareVM().getDocInfoByDocId(element.docId) != null) h5Docs.add(element);
        }
        iRouter.setObjectByKey(EventKey.AllDocViewList, allDocs);
        iRouter.setObjectByKey(EventKey.H5DocView, h5Docs);
        List<String> docIds = new ArrayList<>();
        List<LPDocViewElementModel> refused = new ArrayList<>();
        // Each window is brought to front in list order, so the list's last window ends up on top.
        for (LPDocViewElementModel element : model.all) {
            docIds.add(element.docId);
            BaseWindow window = docWindows.get(element.docId);
            if (window == null) {
                // One H5 courseware at a time: a second is not opened, and the teacher takes it off.
                if (iRouter.getLiveRoom().getH5CoursewareVM().getDocInfoByDocId(element.docId) != null && hasH5Window()) {
                    refused.add(element);
                    continue;
                }
                window = newDocWindow(element.docId);
                docWindows.put(element.docId, window);
            }
            placeDocWindow(window, element);
        }
        // Removing through the iterator is what allows entries to be dropped during the loop.
        // Refused documents never entered the map.
        for (Iterator<Map.Entry<String, BaseWindow>> it = docWindows.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, BaseWindow> entry = it.next();
            if (!docIds.contains(entry.getKey())) {
                entry.getValue().onDestroy();
                it.remove();
            }
        }
        // Only the teacher or assistant asks the room to drop refused coursewares; other clients
        // just leave them unopened.
        if (!refused.isEmpty() && iRouter.getLiveRoom().isTeacherOrAssistant()) {
            Toast.makeText(getContext(), R.string.h5_ppt_only_one, Toast.LENGTH_SHORT).show();
            List<LPDocViewElementModel> all = copyOfDocView();
            for (LPDocViewElementModel element : refused) all.remove(elementOf(all, element.docId));
            requestDocView("remove", refused.get(0).docId, all);
        }
    }

    private boolean hasH5Window() {
        for (BaseWindow window : docWindows.values()) {
            if (window instanceof H5PPTWindow) return true;
        }
        return false;
    }

    /** An H5 courseware's window, or a document's: the second template's own, or one with a title. */
    private BaseWindow newDocWindow(String docId) {
        LiveRoom liveRoom = iRouter.getLiveRoom();
        BaseWindow window;
        if (liveRoom.getH5CoursewareVM().getDocInfoByDocId(docId) != null) {
            H5PPTWindow h5PPTWindow = new H5PPTWindow(getContext());
            h5PPTWindow.setDocId(docId);
            window = h5PPTWindow;
        } else if (liveRoom.getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.SECOND) {
            window = new PPTWindowForSecondTemplate(getContext(), docId, shapePaint, liveRoom.getCurrentUser().getType());
        } else {
            window = new PPTWindow(getContext(), docId, shapePaint, liveRoom.getCurrentUser().getType());
        }
        // Only windows that have this title button, and only for the teacher or assistant, can
        // switch full screen for the room. full toggles between 0 and 1.
        View maxFull = window.getView().findViewById(R.id.window_titled_max_full);
        if (maxFull != null && liveRoom.isTeacherOrAssistant()) {
            maxFull.setOnClickListener(v -> {
                List<LPDocViewElementModel> all = copyOfDocView();
                LPDocViewElementModel element = elementOf(all, docId);
                element.full = element.full == 1 ? 0 : 1;
                requestDocView("full", docId, all);
            });
        }
        return window;
    }

    private void placeDocWindow(BaseWindow window, LPDocViewElementModel element) {
        View view = window.getView();
        // The window is in full screen when its view sits in the activity's full-screen container.
        boolean inFull = view.getParent() == ((GroupClassActivity) getContext()).fullContainer;
        boolean canRequest = iRouter.getLiveRoom().isTeacherOrAssistant();
        // A window leaving full screen restores itself before it is placed here again.
        if (inFull && element.full != 1) {
            if (window instanceof PPTWindow) ((PPTWindow) window).resetInFull(canRequest);
            else ((H5PPTWindow) window).resetInFull(canRequest);
        }
        view.setTag(element);
        // A view in the full-screen container keeps its place there. Only views in this area get
        // new params and stacking.
        if (view.getParent() == null) addView(view, placeOf(element));
        else if (view.getParent() == this) view.setLayoutParams(placeOf(element));
        if (view.getParent() == this) view.bringToFront();
        if (!inFull && element.full == 1) {
            if (window instanceof PPTWindow) ((PPTWindow) window).maxInFull(canRequest);
            else if (window instanceof H5PPTWindow) ((H5PPTWindow) window).maxInFull(canRequest);
        }
    }

    private LayoutParams placeOf(LPDocViewElementModel element) {
        // Shares arrive as decimal strings. For example, "0.5" on a 1000 px width gives 500.
        LayoutParams params = new LayoutParams(Math.round(Float.parseFloat(element.width) * getWidth()),
                Math.round(Float.parseFloat(element.height) * getHeight()));
        params.leftMargin = Math.round(Float.parseFloat(element.x) * getWidth());
        params.topMargin = Math.round(Float.parseFloat(element.y) * getHeight());
        return params;
    }

    /** Copies of the elements of the room's doc view, to change and send back. */
    private List<LPDocViewElementModel> copyOfDocView() {
        // The copies let a request be built without changing docView, which stays as the room sent
        // it. With no update yet, the list is empty.
        List<LPDocViewElementModel> all = new ArrayList<>();
        if (docView == null) return all;
        for (LPDocViewElementModel element : docView.all) {
            LPDocViewElementModel copy = new LPDocViewElementModel();
            copy.docId = element.docId;
            copy.max = element.max;
            copy.full = element.full;
            copy.width = element.width;
            copy.height = element.height;
            copy.x = element.x;
            copy.y = element.y;
            all.add(copy);
        }
        return all;
    }

    private static LPDocViewElementModel elementOf(List<LPDocViewElementModel> all, String docId) {
        for (LPDocViewElementModel element : all) {
            // Each element's docId must be non-null, since equals is called on it.
            if (element.docId.equals(docId)) return element;
        }
        return null;
    }

    private void requestDocView(String action, String docId, List<LPDocViewElementModel> all) {
        // The action sent is "remove", "front", "full", or the action carried by the reposition
        // tuple.
        LPDocViewUpdateModel model = new LPDocViewUpdateModel();
        model.action = action;
        model.docId = docId;
        model.all = all;
        iRouter.getLiveRoom().getDocListVM().requestDocViewUpdate(model);
    }

    /** Tiles the room's whiteboard background over the blackboard, once the area has its height. */
    private void loadWhiteboardBackground() {
        // Called only once the router is set and whiteboardHeight is known.
        Glide.with(this).asBitmap().load(iRouter.getLiveRoom().getWhiteboardBackgroundUrl())
                .into(new SyncWhiteboardBgTarget(this, getBlackboardLayer().getBlackImageWindow().getWhiteboardView()));
    }

    public BlackboardLayer getBlackboardLayer() {
        return blackboardLayer;
    }
}
