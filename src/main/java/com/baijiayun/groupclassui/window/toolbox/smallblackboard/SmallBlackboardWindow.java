/*
 * Builds the window around one SmallBlackboardView whose pages follow the layers list. The
 * teacher's layer is always first, followed by the student's own layer or, on the teacher's side,
 * one layer for each student who commits. showPage waits until a page's board exists and is
 * measured, then wires ShapeSendListener to it and loads that layer's shapes; a commit rebuilds
 * the pages and sets the shown one up again. statusModels and statusByNumber hold the same
 * SbbStatusModel objects, fed by the online user stream and by loadMore. Every subscription goes
 * into one CompositeDisposable that onDestroy releases before destroying the boards.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.model.SbbStatusModel;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.ppt.smallblackboard.SmallBlackboardView;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The small blackboard (SmallBlackboardView: a page for each layer, each layer the room's document
 * of that name, page 0). The teacher writes on the teacher's layer, publishes it to everyone or to
 * the groups (students in a group), follows each student's state (NORMAL, COMMIT, READ), opens a
 * committed board and takes the small blackboard back; while published to everyone the teacher's
 * moves and scales reach the students (SbbRepositionWindow). A student gets the teacher's page and
 * a page of their own layer to draw on, and commits it. It runs over the room's broadcasts:
 * KEY_PUBLISH (status 1 or 0, to_all, the teacher's layer), KEY_COMMIT (a student's number) and
 * KEY_REPOSITION (action and the window's place as shares of the teaching area).
 */
public class SmallBlackboardWindow extends BaseTitledWindow {
    public static final String KEY_PUBLISH = "small_blackboard_publish";
    static final String KEY_COMMIT = "small_blackboard_commit";
    static final String KEY_REPOSITION = "small_blackboard_reposition";

    /**
     * True while a page of online users is being fetched, so reaching the end of the list does not
     * ask again; updateStudents clears it.
     */
    boolean isLoadMore;
    boolean isPublishToAll;
    /** The teacher's layer; a student's is this and their number. */
    String layer;
    /**
     * ShapeSendListener sends every edit through this. It is created with shapeReceiver, which
     * onDestroy removes again.
     */
    ShapeVM shapeVM;
    private ShapeVM.LPShapeReceiverListener shapeReceiver;
    private final SmallBlackboardView blackboardView;
    private final boolean isTeacher;
    private boolean isPublished;
    private boolean isCommitted;
    /**
     * Page order of the pager. Index 0 is the teacher's layer, and later entries are layer + "_" +
     * a student's number.
     */
    private final List<String> layers = new ArrayList<>();
    /**
     * Kept together with statusByNumber. The list keeps arrival order for both adapters, the map
     * finds a student by number, and a number is added only once.
     */
    private final List<SbbStatusModel> statusModels = new ArrayList<>();
    private final Map<String, SbbStatusModel> statusByNumber = new HashMap<>();
    private SbbCommitStatusAdapter commitStatusAdapter;
    private SbbExpandableListViewAdapter groupAdapter;
    private RecyclerView commitList;
    /**
     * Set through setWindowLayoutParams; until then reposition does nothing.
     */
    private ViewGroup.MarginLayoutParams windowLayoutParams;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The teacher's, with a new layer (layer null), or a student's of the teacher's layer
     * published.
     */
    public SmallBlackboardWindow(Context context, String layer, boolean isPublishToAll) {
        super(context);
        LiveRoom liveRoom = iRouter.getLiveRoom();
        isTeacher = liveRoom.isTeacher();
        // A new teacher board is named from the current time in milliseconds. A student always
        // reuses the teacher's layer as published, since their own layer name is built from it.
        this.layer = layer == null ? "sbb_" + System.currentTimeMillis() : layer;
        this.isPublishToAll = isPublishToAll;
        title(getString(R.string.sbb_title));
        showScaleIcon(isTeacher);
        showClose(isTeacher);
        ivMaxFull.setVisibility(View.GONE);
        ivMaxSync.setVisibility(View.GONE);
        setAllowTouch(true);
        setReceiveOrder(isTeacher);
        setOnWindowRepositionListener(new WindowRepositionListener(this));
        view.addOnAttachStateChangeListener(new WindowAttachListener(this));

        shapeReceiver = new ShapeReceiver(this);
        shapeVM = liveRoom.newShapeVM(shapeReceiver);
        // The pager reports each page shown together with its layer, and showPage sets up that
        // page's board.
        blackboardView = new SmallBlackboardView(context, (position, pageLayer) -> showPage(pageLayer));
        blackboardView.initViewpager(0);
        ((FrameLayout) $.id(R.id.sbb_board_container).view()).addView(blackboardView.getView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layers.add(this.layer);
        if (isTeacher) {
            initTeacher(liveRoom);
        } else {
            $.id(R.id.sbb_publish_all).gone();
            $.id(R.id.sbb_publish_group).gone();
            $.id(R.id.sbb_commit).visible().clicked(v -> commit());
            // A student has two pages: the teacher's layer at 0 and their own at 1.
            layers.add(myLayer());
            // Positions are taken both live and from the broadcast cache, so a student who opens
            // late still gets the last one. Only JSON object values are used.
            disposables.add(liveRoom.getObservableOfBroadcast().mergeWith(liveRoom.getObservableOfBroadcastCache())
                    .filter(kv -> KEY_REPOSITION.equals(kv.key) && kv.value != null && kv.value.isJsonObject())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(kv -> reposition(kv.value.getAsJsonObject())));
        }
        // initData runs only once layers is complete, so the pager is built with every page.
        blackboardView.initData(layers);
        if (!isTeacher) {
            // The student starts on their own page. The cached position is requested only after
            // the subscription above is in place.
            blackboardView.goToPage(1);
            liveRoom.requestBroadcastCache(KEY_REPOSITION);
        }
    }

    private void initTeacher(LiveRoom liveRoom) {
        $.id(R.id.sbb_publish_all).clicked(v -> publish(true));
        $.id(R.id.sbb_publish_group).clicked(v -> publish(false));
        // Once published, taking it back (or closing it) asks first.
        View.OnClickListener close = v -> {
            if (isPublished) {
                SmallBlackboardDialogUtil.showDialog(view, getString(R.string.sbb_take_back_tips), confirm -> takeBack());
            } else {
                takeBack();
            }
        };
        $.id(R.id.sbb_take_back).clicked(close);
        ivClose.setOnClickListener(close);
        commitStatusAdapter = new SbbCommitStatusAdapter();
        commitStatusAdapter.setData(statusModels);
        commitList = (RecyclerView) $.id(R.id.sbb_commit_list).view();
        commitList.setLayoutManager(new LinearLayoutManager(context));
        commitList.setAdapter(commitStatusAdapter);
        // A student's row opens their committed board.
        commitList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                row.setOnClickListener(v -> {
                    // The position is read at click time because rows are reused. An unbound row
                    // gives NO_POSITION (-1) and is ignored, as is any index past the list.
                    int position = commitList.getChildAdapterPosition(row);
                    if (position >= 0 && position < statusModels.size()) open(statusModels.get(position));
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
        commitList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops and the list cannot scroll further down, the next page of
                // users is requested, unless one is already loading.
                if (!isLoadMore && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) loadMore();
            }
        });
        groupAdapter = new SbbExpandableListViewAdapter();
        ExpandableListView groupList = (ExpandableListView) $.id(R.id.sbb_group_list).view();
        groupList.setAdapter(groupAdapter);
        groupList.setOnScrollListener(new ScrollLoadMoreListener(this));
        groupList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // The adapter's child is the student's status model; a student without a committed
            // page does not move the pager.
            open((SbbStatusModel) groupAdapter.getChild(groupPosition, childPosition));
            return true;
        });
        // Each list of online users adds any new students, and it also ends a load started by
        // loadMore.
        disposables.add(liveRoom.getOnlineUserVM().getObservableOfOnlineUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateStudents));
        // Only a primitive value, the student's number read as a string, is taken. Commits come
        // from the live stream only, not from the cache.
        disposables.add(liveRoom.getObservableOfBroadcast()
                .filter(kv -> KEY_COMMIT.equals(kv.key) && kv.value != null && kv.value.isJsonPrimitive())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kv -> onCommit(kv.value.getAsString())));
        // Each move or scale is sent as a share of the teaching area. For example, a tuple width
        // of 300 in an area 1200 wide gives x 0.25. An area not laid out yet (width 0) sends
        // nothing.
        disposables.add(iRouter.getSubjectByKey(EventKey.SbbRepositionWindow).ofType(PPTWindow.Tuple.class)
                .subscribe(tuple -> {
                    ViewGroup area = getParentViewGroup();
                    if (area == null || area.getWidth() == 0) return;
                    JsonObject place = new JsonObject();
                    place.addProperty("action", tuple.action);
                    place.addProperty("x", (float) tuple.width / area.getWidth());
                    place.addProperty("y", (float) tuple.height / area.getHeight());
                    iRouter.getLiveRoom().sendBroadcast(KEY_REPOSITION, place, true);
                }));
    }

    private String myLayer() {
        // Example: layer sbb_1 and number 42 give sbb_1_42. onCommit, open and showPage build or
        // split the same name.
        return layer + "_" + iRouter.getLiveRoom().getCurrentUser().getNumber();
    }

    /** The page of this layer, when made. */
    WhiteboardView whiteboardOf(String docId) {
        // Only the pager's direct children are searched, for a WhiteboardView whose docId equals
        // the layer. A page not made yet, or a null docId, gives null.
        ViewGroup pager = (ViewGroup) blackboardView.getView();
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof WhiteboardView && docId != null && docId.equals(((WhiteboardView) child).getDocId())) {
                return (WhiteboardView) child;
            }
        }
        return null;
    }

    /**
     * The page shown: once made and sized, its layer's shapes are loaded, and the user draws with
     * the pencil on their own layer; the teacher's opening of a committed board marks it READ.
     */
    private void showPage(String pageLayer) {
        if (iRouter == null) return;
        WhiteboardView board = whiteboardOf(pageLayer);
        // The page is retried every 50 ms until its board exists and has a measured width, because
        // ShapeSendListener converts shapes using that size.
        if (board == null || board.getMeasuredWidth() == 0) {
            view.postDelayed(() -> showPage(pageLayer), 50);
            return;
        }
        boolean own = pageLayer.equals(isTeacher ? layer : myLayer());
        // Only the user's own layer can be drawn on, and not after committing; every other page is
        // view only.
        board.setTouchAble(own && !isCommitted);
        // The listeners are set again on every showing, because onCommit rebuilds the pages and
        // then calls this again.
        board.setShapeSendListener(new ShapeSendListener(this, board));
        board.setOnDoubleTapListener(new DoubleTapListener(this));
        if (own) {
            board.setCustomShapeType(LPConstants.ShapeType.Doodle);
            board.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode);
        }
        shapeVM.requestPageAllShape(pageLayer, 0);
        // The text after layer and its underscore is the student's number. For layer sbb_1, page
        // sbb_1_42 gives 42; the teacher's own page has nothing after layer.
        SbbStatusModel student = statusByNumber.get(pageLayer.length() > layer.length() ? pageLayer.substring(layer.length() + 1) : "");
        // Only the teacher opening a COMMIT page turns it into READ; NORMAL and READ are left as
        // they are.
        if (isTeacher && student != null && student.sbbStatus == SbbStatusModel.SbbStatus.COMMIT) {
            student.sbbStatus = SbbStatusModel.SbbStatus.READ;
            notifyStatus();
        }
    }

    private void publish(boolean toAll) {
        isPublishToAll = toAll;
        isPublished = true;
        // The broadcast carries status 1, the to_all choice and the layer from which students
        // build their page names.
        JsonObject publish = new JsonObject();
        publish.addProperty("status", 1);
        publish.addProperty("to_all", toAll);
        publish.addProperty("layer", layer);
        iRouter.getLiveRoom().sendBroadcast(KEY_PUBLISH, publish, true);
        $.id(R.id.sbb_publish_all).gone();
        $.id(R.id.sbb_publish_group).gone();
        $.id(R.id.sbb_take_back).visible();
        $.id(R.id.sbb_status_panel).visible();
        // The per-student list is shown when publishing to all, and the group list otherwise,
        // never both.
        $.id(toAll ? R.id.sbb_commit_list : R.id.sbb_group_list).visible();
        $.id(toAll ? R.id.sbb_group_list : R.id.sbb_commit_list).gone();
        notifyStatus();
    }

    /** Takes the small blackboard back from the students and closes it. */
    void takeBack() {
        // Status 0 is broadcast only if the board was published. Either way, false is then sent to
        // OpenSmallBlackboard.
        if (isPublished) {
            JsonObject takeBack = new JsonObject();
            takeBack.addProperty("status", 0);
            iRouter.getLiveRoom().sendBroadcast(KEY_PUBLISH, takeBack, true);
        }
        iRouter.getSubjectByKey(EventKey.OpenSmallBlackboard).onNext(false);
    }

    private void commit() {
        // Once committed, pressing commit again only shows a popup under the button.
        if (isCommitted) {
            SmallBlackboardDialogUtil.showPopupWindow(view, getString(R.string.sbb_committed)).showAsDropDown($.id(R.id.sbb_commit).view());
            return;
        }
        SmallBlackboardDialogUtil.showDialog(view, getString(R.string.sbb_commit_tips), confirm -> {
            // After confirming, this flag stops showPage from enabling drawing again, and the own
            // board is locked at once. The student's number then goes to the teacher.
            isCommitted = true;
            WhiteboardView board = whiteboardOf(myLayer());
            if (board != null) board.setTouchAble(false);
            iRouter.getLiveRoom().sendBroadcast(KEY_COMMIT, iRouter.getLiveRoom().getCurrentUser().getNumber(), false);
            SmallBlackboardDialogUtil.showTips(view, getString(R.string.sbb_committed), 3);
        });
    }

    /** A student committed: their state, and their board after those committed before. */
    private void onCommit(String number) {
        SbbStatusModel student = statusByNumber.get(number);
        // Only NORMAL moves to COMMIT, so a repeated commit, or one after the board was read,
        // leaves the state alone. A student not listed yet still gets a page, but no state change.
        if (student != null && student.sbbStatus == SbbStatusModel.SbbStatus.NORMAL) {
            student.sbbStatus = SbbStatusModel.SbbStatus.COMMIT;
            notifyStatus();
        }
        // A layer already present is not added twice, so a repeated commit does not rebuild the
        // pager.
        if (!layers.contains(layer + "_" + number)) {
            layers.add(layer + "_" + number);
            // The pages are made again: the one shown is set up again.
            blackboardView.initData(layers);
            // The new layer goes at the end, so currentPageIndex still names the same layer after
            // initData.
            showPage(layers.get(blackboardView.currentPageIndex));
        }
    }

    private void open(SbbStatusModel student) {
        int page = layers.indexOf(layer + "_" + student.user.getNumber());
        // Index 0 is the teacher's own layer and -1 means not committed yet; neither moves the
        // pager.
        if (page > 0) blackboardView.goToPage(page);
    }

    private void updateStudents(List<IUserModel> users) {
        // Any arriving list ends a load. Only students not yet known are added, so overlapping
        // lists add no duplicates and states already set are kept.
        isLoadMore = false;
        commitStatusAdapter.isLoading = false;
        for (IUserModel user : users) {
            if (user.getType() == LPConstants.LPUserType.Student && !statusByNumber.containsKey(user.getNumber())) {
                SbbStatusModel model = new SbbStatusModel(user);
                statusByNumber.put(user.getNumber(), model);
                statusModels.add(model);
            }
        }
        notifyStatus();
    }

    /** The next page of the room's users. */
    void loadMore() {
        // The adapter shows its loading state before the request goes out; updateStudents clears
        // both flags.
        isLoadMore = true;
        commitStatusAdapter.isLoading = true;
        commitStatusAdapter.notifyDataSetChanged();
        iRouter.getLiveRoom().getOnlineUserVM().loadMoreUser();
    }

    /** Published to the groups, the students in a group have it and the others not. */
    private void notifyStatus() {
        commitStatusAdapter.notifyDataSetChanged();
        List<SbbStatusModel> active = new ArrayList<>();
        List<SbbStatusModel> inactive = new ArrayList<>();
        // A group other than 0 counts as active. For example, students in groups 2, 0 and 3 give
        // two active and one inactive.
        for (SbbStatusModel model : statusModels) {
            (model.user.getGroup() != 0 ? active : inactive).add(model);
        }
        groupAdapter.setData(active, inactive);
        groupAdapter.notifyDataSetChanged();
    }

    /** The teacher's window moved or scaled, as shares of the teaching area. */
    private void reposition(JsonObject place) {
        ViewGroup area = getParentViewGroup();
        if (area == null || windowLayoutParams == null) return;
        // This reverses the teacher's broadcast: each share is multiplied by this area's size and
        // rounded. For example, x 0.25 in an area 800 wide gives 200.
        int x = Math.round(place.get("x").getAsFloat() * area.getWidth());
        int y = Math.round(place.get("y").getAsFloat() * area.getHeight());
        // scale sets the width and height; any other action sets the left and top margins.
        if ("scale".equals(place.get("action").getAsString())) {
            windowLayoutParams.width = x;
            windowLayoutParams.height = y;
        } else {
            windowLayoutParams.leftMargin = x;
            windowLayoutParams.topMargin = y;
        }
        view.setLayoutParams(windowLayoutParams);
    }

    void setWindowLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The value must be a MarginLayoutParams, or this cast fails.
        windowLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
    }

    @Override
    protected void onCreateTopView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ppt_window_top, rlTitleContainer);
    }

    @Override
    protected void onCreateContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bjy_group_window_small_blackboard, rlContentContainer);
    }

    @Override
    protected void onCreateFooterView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bjy_group_window_small_blackboard_footer, rlFooterContainer);
    }

    @Override
    public void onDestroy() {
        // The subscriptions end first, so no broadcast reaches the window while it is being torn
        // down. Then the shape receiver is removed, which needs shapeVM to be an LPShapeViewModel,
        // and each board made so far is destroyed.
        disposables.dispose();
        ((LPShapeViewModel) shapeVM).removeShapeReceiver(shapeReceiver);
        ViewGroup pager = (ViewGroup) blackboardView.getView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof WhiteboardView) ((WhiteboardView) pager.getChildAt(i)).destroy();
        }
        super.onDestroy();
    }
}
