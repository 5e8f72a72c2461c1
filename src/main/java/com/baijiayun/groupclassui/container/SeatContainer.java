/*
 * Keeps one video window per active user and lays them out. Windows whose user id is among the
 * room's player-view positions go to the shared SyncContainer; the rest sit in this row as 120 dp
 * seats. Active-user changes rebuild the window map and player-view updates replace the position
 * list, and both then call placeVideoWindows. Drag drops and menu actions move nothing here: they
 * send a new full position list to the room. setRouter must come first.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.wrapper.LPRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The seats: a video window for each user who publishes, the teacher's first. The room's player
 * view update puts some of them in the shared area instead; the teacher's moves send it.
 */
public class SeatContainer extends LinearLayout {
    private IRouter iRouter;
    private SyncContainer syncContainer;
    /**
     * Keyed by user id. The insertion order is the seat order: teachers first, then the others as
     * the active list gives them.
     */
    private final Map<String, VideoWindow> videoWindows = new LinkedHashMap<>();
    /**
     * The last position list from the room. It stays empty until an update arrives and becomes
     * empty again when an update carries none.
     */
    private List<LPPlayerViewUpdateModel.PlayerPosition> positions = Collections.emptyList();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SeatContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Follows the room; the shared area is null where the template has none. */
    public void setRouter(IRouter router, SyncContainer syncContainer) {
        iRouter = router;
        this.syncContainer = syncContainer;
        LiveRoom liveRoom = router.getLiveRoom();
        // Drops subscriptions from an earlier setRouter, so a repeated call does not double them.
        disposables.clear();
        disposables.add(liveRoom.getSpeakQueueVM().getObservableOfActiveUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showActiveUsers));
        // A teacher's call puts this user on a seat (publishing) or off it.
        LPRecorder recorder = liveRoom.getRecorder();
        // No observeOn here, so this runs on the subject's thread. With both media off, publishing
        // stops. With either one on, publishing starts only if it is not already running.
        disposables.add(recorder.getMediaControlModelPublishSubject().subscribe(control -> {
            if (!control.audioOn && !control.videoOn) {
                recorder.stopPublishing();
            } else if (!recorder.isPublishing()) {
                recorder.publish();
            }
        }));
        // Places windows by the layout the room already holds, not only by later updates.
        if (liveRoom.getPlayerViewUpdate() != null) showPlayerViews(liveRoom.getPlayerViewUpdate());
        disposables.add(liveRoom.getObservableOfPlayerViewUpdate().subscribe(this::showPlayerViews));
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            upOrDownFromSeat(liveRoom.getCurrentUser(), true);
        }
    }

    /** Puts the user on a seat, with camera and microphone, or off it. */
    public void upOrDownFromSeat(IUserModel user, boolean up) {
        iRouter.getLiveRoom().getSpeakQueueVM().requestMediaControl(user, null, up, up);
    }

    private void showActiveUsers(List<LPMediaModel> activeUsers) {
        Map<String, IUserModel> users = new LinkedHashMap<>();
        for (LPMediaModel media : activeUsers) {
            // The first pass takes only teachers, so they lead the LinkedHashMap. The second pass
            // adds everyone else in list order, and putIfAbsent keeps the teachers' places and
            // drops repeated ids.
            if (media.getUser().getType() == LPConstants.LPUserType.Teacher) users.put(media.getUser().getUserId(), media.getUser());
        }
        for (LPMediaModel media : activeUsers) {
            users.putIfAbsent(media.getUser().getUserId(), media.getUser());
        }
        // Iterates over a copy because entries are removed during the loop.
        for (String userId : new ArrayList<>(videoWindows.keySet())) {
            if (!users.containsKey(userId)) {
                VideoWindow window = videoWindows.remove(userId);
                iRouter.getSubjectByKey(EventKey.HideVideoMenu).onNext(window.getUser());
                window.onDestroy();
            }
        }
        // Rebuilds the map in the new order, reusing existing windows and creating one only for a
        // new user.
        Map<String, VideoWindow> ordered = new LinkedHashMap<>();
        for (IUserModel user : users.values()) {
            VideoWindow window = videoWindows.get(user.getUserId());
            ordered.put(user.getUserId(), window != null ? window : new VideoWindow(getContext(), user, this));
        }
        videoWindows.clear();
        videoWindows.putAll(ordered);
        placeVideoWindows();
    }

    private void showPlayerViews(LPPlayerViewUpdateModel update) {
        // A null list counts as no positions, so every window goes back to a seat.
        positions = update.all == null ? Collections.emptyList() : update.all;
        iRouter.setObjectByKey(EventKey.AllPlayerViewList, positions);
        placeVideoWindows();
    }

    /** Each window in the shared area where the room's layout has it, the others on the seats in order. */
    private void placeVideoWindows() {
        // Empties the row, then re-adds the seated windows in map order; windows in the shared
        // area are left to SyncContainer.
        removeAllViews();
        for (VideoWindow window : videoWindows.values()) {
            LPPlayerViewUpdateModel.PlayerPosition position = positionOf(window);
            if (position != null && syncContainer != null) {
                syncContainer.showVideoWindow(window, position);
            } else {
                // A view can have only one parent, so it is detached from where it is, such as the
                // shared area, before being added here.
                if (window.getParentViewGroup() != null) window.getParentViewGroup().removeView(window.getView());
                addView(window.getView(), new LayoutParams(DisplayUtils.dip2px(getContext(), 120), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        iRouter.getSubjectByKey(EventKey.RepositionVideoMenu).onNext(true);
    }

    private LPPlayerViewUpdateModel.PlayerPosition positionOf(VideoWindow window) {
        for (LPPlayerViewUpdateModel.PlayerPosition position : positions) {
            // Matches the window's user id against mediaId. The first match wins, and no match
            // means the window belongs on a seat.
            if (window.getUserId().equals(position.mediaId)) return position;
        }
        return null;
    }

    public boolean isPlayerView(VideoWindow window, LPConstants.LPPlayerAction action) {
        LPPlayerViewUpdateModel.PlayerPosition position = positionOf(window);
        return position != null && position.action == action;
    }

    /**
     * A window let go at this screen point: in the shared area it is placed there, a third of
     * the area wide; let go outside, a window from the shared area goes back to its seat.
     */
    public void dropVideoWindow(VideoWindow window, int rawX, int rawY) {
        if (syncContainer == null) return;
        Rect area = new Rect();
        syncContainer.getGlobalVisibleRect(area);
        LPPlayerViewUpdateModel.PlayerPosition position = positionOf(window);
        // When dropped outside the area, a window from the shared area is asked back to its seat,
        // and a seated one stays where it is.
        if (!area.contains(rawX, rawY)) {
            if (position != null) requestPlayerView(window, LPConstants.LPPlayerAction.REMOVE);
            return;
        }
        LPPlayerViewUpdateModel.PlayerPosition moved = new LPPlayerViewUpdateModel.PlayerPosition();
        moved.id = moved.mediaId = window.getUserId();
        // A window new to the area is a third of it wide and 4:3 in screen pixels. For an area of
        // 900 × 600 px, the width is 1/3 (300 px) and the height is 1/3 × 3/4 × 900/600 = 0.375
        // (225 px). A window already in the area keeps its size.
        moved.width = position != null ? position.width : 1 / 3f;
        moved.height = position != null ? position.height : moved.width * 3 / 4 * area.width() / area.height();
        // The drop point becomes the window's top-left corner as a fraction of the area, capped so
        // the window stays inside. For example, a drop 90% across with width 1/3 gives x = 2/3.
        moved.x = Math.min(1 - moved.width, (rawX - area.left) / (float) area.width());
        moved.y = Math.min(1 - moved.height, (rawY - area.top) / (float) area.height());
        moved.action = position != null ? LPConstants.LPPlayerAction.REPOSITION : LPConstants.LPPlayerAction.ADD;
        sendPlayerViews(window, moved.action, moved);
    }

    /** Maximises, shows full screen, restores (NORMAL) or sends back to its seat (REMOVE) a window of the shared area. */
    public void requestPlayerView(VideoWindow window, LPConstants.LPPlayerAction action) {
        LPPlayerViewUpdateModel.PlayerPosition position = positionOf(window);
        // Seated windows have no position to change, so the request is ignored.
        if (position == null) return;
        LPPlayerViewUpdateModel.PlayerPosition changed = null;
        // REMOVE sends no entry for the window. The other actions copy its position unchanged
        // apart from the action.
        if (action != LPConstants.LPPlayerAction.REMOVE) {
            changed = new LPPlayerViewUpdateModel.PlayerPosition();
            changed.id = position.id;
            changed.mediaId = position.mediaId;
            changed.x = position.x;
            changed.y = position.y;
            changed.width = position.width;
            changed.height = position.height;
            changed.action = action;
        }
        sendPlayerViews(window, action, changed);
    }

    private void sendPlayerViews(VideoWindow window, LPConstants.LPPlayerAction action, LPPlayerViewUpdateModel.PlayerPosition changed) {
        LPPlayerViewUpdateModel update = new LPPlayerViewUpdateModel();
        update.action = action;
        update.id = update.mediaId = window.getUserId();
        update.all = new ArrayList<>();
        for (LPPlayerViewUpdateModel.PlayerPosition position : positions) {
            // Every other window's position is sent unchanged, and this window's old entry is
            // dropped.
            if (!position.mediaId.equals(window.getUserId())) update.all.add(position);
        }
        if (changed != null) update.all.add(changed);
        // The positions field is not changed here; only showPlayerViews updates it, so windows
        // keep their places until the room sends a layout.
        iRouter.getLiveRoom().requestPlayerViewUpdate(update);
    }

    public void onDestroy() {
        // A disposed CompositeDisposable also disposes anything added to it later, so setRouter on
        // this container has no lasting effect afterwards.
        disposables.dispose();
        for (VideoWindow window : videoWindows.values()) {
            window.onDestroy();
        }
    }
}
