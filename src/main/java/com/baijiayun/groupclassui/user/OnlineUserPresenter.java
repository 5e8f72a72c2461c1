/*
 * Keeps the online-user window's lists in step with the room. Each subscription in subscribe
 * stores the newest seated media, online users, group details or chat forbids, then calls
 * updateUsers. updateUsers rebuilds the seated and unseated lists, marks chat forbids on them,
 * regroups both by ascending group id and refreshes the list fragment. Blacklist and hands-up
 * emissions refresh their own lists directly. setRouter must run before subscribe, which reads the
 * room and view models it fetches. Row actions go straight to the room, the view models or the
 * seat container.
 */
package com.baijiayun.groupclassui.user;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.container.SeatContainer;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The online-user window's data over the room's OnlineUserVM and SpeakQueueVM: the users on a seat
 * (who publish), the others loaded so far, and for the teacher and assistant the blacklist, each
 * also by group (the ungrouped, group 0, first); the raised hands; and the actions of their rows.
 */
public class OnlineUserPresenter implements BasePresenter {
    /** How long a forbid to chat lasts, in seconds: a day. */
    private static final long FORBID_CHAT_SECONDS = 24 * 3600;

    private final OnlineUserWindow window;
    private final SeatContainer seatContainer;
    private LiveRoom liveRoom;
    private OnlineUserVM onlineUserVM;
    private SpeakQueueVM speakQueueVM;
    /**
     * Holds every subscription made in subscribe, so destroy can end them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The users of the speak queue's active media, in media order, replaced whole on each
     * emission.
     */
    private List<IUserModel> activeUsers = new ArrayList<>();
    private List<IUserModel> onlineUsers = new ArrayList<>();
    private final List<IUserModel> upUsers = new ArrayList<>();
    private final List<IUserModel> downUsers = new ArrayList<>();
    private List<IUserModel> blockedUsers = new ArrayList<>();
    private List<IUserModel> handsUpUsers = new ArrayList<>();
    /**
     * User numbers forbidden to chat. The room's forbid list rebuilds the set, and single forbid
     * events then patch it.
     */
    private final Set<String> forbidChatNumbers = new HashSet<>();
    /**
     * Group id to group details. Entries are added or replaced but never removed.
     */
    private final Map<Integer, LPResRoomGroupInfoModel.GroupItem> groupInfo = new HashMap<>();
    private List<LPGroupItem> activeGroupList = new ArrayList<>();
    private List<LPGroupItem> unActiveGroupList = new ArrayList<>();

    OnlineUserPresenter(OnlineUserWindow window, SeatContainer seatContainer) {
        this.window = window;
        this.seatContainer = seatContainer;
    }

    @Override
    public void setRouter(IRouter router) {
        liveRoom = router.getLiveRoom();
        onlineUserVM = liveRoom.getOnlineUserVM();
        speakQueueVM = liveRoom.getSpeakQueueVM();
    }

    @Override
    public void subscribe() {
        disposables.add(speakQueueVM.getObservableOfActiveUsers().subscribe(media -> {
            activeUsers = new ArrayList<>();
            for (LPMediaModel model : media) {
                activeUsers.add(model.getUser());
            }
            updateUsers();
        }));
        disposables.add(onlineUserVM.getObservableOfOnlineUser().subscribe(users -> {
            onlineUsers = users;
            updateUsers();
        }));
        disposables.add(onlineUserVM.getObservableOfGroupInfo().subscribe(groups -> {
            for (LPResRoomGroupInfoModel.GroupItem group : groups) {
                groupInfo.put(group.id, group);
            }
            updateUsers();
        }));
        disposables.add(liveRoom.getObservableOfForbidList().subscribe(list -> {
            forbidChatNumbers.clear();
            for (LPUserModel user : list.userList) {
                forbidChatNumbers.add(user.number);
            }
            updateUsers();
        }));
        disposables.add(liveRoom.getObservableOfForbidChat().subscribe(forbid -> {
            LPResRoomForbidChatModel model = (LPResRoomForbidChatModel) forbid;
            // A positive duration marks a forbid and zero or less lifts it, which is why
            // unForbidChat sends 0.
            if (model.duration > 0) forbidChatNumbers.add(model.to.number);
            else forbidChatNumbers.remove(model.to.number);
            updateUsers();
        }));
        // Only teachers and assistants load and watch the blacklist; for others blockedUsers stays
        // empty.
        if (isTeacherOrAssistant()) {
            disposables.add(onlineUserVM.getObservableOfBlockedUserList().subscribe(users -> {
                blockedUsers = users;
                notifyOnlineUsers();
            }));
            onlineUserVM.requestBlockedUserList();
        }
        disposables.add(speakQueueVM.getObservableOfSpeakApply().subscribe(users -> {
            handsUpUsers = users;
            // The fragment is refreshed only once its view exists, the same rule notifyOnlineUsers
            // keeps.
            if (window.handsUpUserListFragment.getView() != null) window.handsUpUserListFragment.notifyDataChange();
        }));
        disposables.add(liveRoom.getObservableOfForbidRaiseHand().subscribe(forbid -> window.handsUpUserListFragment.notifyForbidHandUp(forbid)));
        // These requests are made after the subscriptions, so the handlers above are already
        // listening.
        liveRoom.requestForbidList();
        onlineUserVM.requestGroupInfo(0);
    }

    /** Splits the users into those on a seat and the others, each by group, with their chat forbids. */
    private void updateUsers() {
        // User ids already seated. A user with several active media is listed once, at its first
        // media.
        Set<String> seated = new HashSet<>();
        upUsers.clear();
        for (IUserModel user : activeUsers) {
            if (seated.add(user.getUserId())) upUsers.add(user);
        }
        downUsers.clear();
        // Unseated users are online users whose id is not seated; e.g. online A, B, C with A
        // active gives up [A] and down [B, C].
        for (IUserModel user : onlineUsers) {
            if (!seated.contains(user.getUserId())) downUsers.add(user);
        }
        // The forbid flag is set by user number, and the cast requires every user in both lists to
        // be an LPUserModel.
        for (IUserModel user : upUsers) {
            ((LPUserModel) user).isForbidChat = forbidChatNumbers.contains(user.getNumber());
        }
        for (IUserModel user : downUsers) {
            ((LPUserModel) user).isForbidChat = forbidChatNumbers.contains(user.getNumber());
        }
        activeGroupList = byGroup(upUsers);
        unActiveGroupList = byGroup(downUsers);
        notifyOnlineUsers();
    }

    /**
     * The TreeMap orders groups by ascending id, so group 0 comes first. E.g. users in groups 2,
     * 0, 2 give [group 0: the second user, group 2: the first and third]. Users keep their input
     * order inside a group.
     */
    private List<LPGroupItem> byGroup(List<IUserModel> users) {
        Map<Integer, LPGroupItem> groups = new TreeMap<>();
        for (IUserModel user : users) {
            LPGroupItem item = groups.get(user.getGroup());
            if (item == null) {
                item = getGroupItem(user.getGroup());
                item.userModelList = new ArrayList<>();
                groups.put(item.id, item);
            }
            item.userModelList.add((LPUserModel) user);
        }
        return new ArrayList<>(groups.values());
    }

    private void notifyOnlineUsers() {
        if (window.onlineUserListFragment.getView() != null) window.onlineUserListFragment.notifyDataChange();
    }

    /**
     * Matches by user id against the seated list of the last updateUsers.
     */
    public boolean isOnVideoSeat(IUserModel user) {
        for (IUserModel active : upUsers) {
            if (active.getUserId().equals(user.getUserId())) return true;
        }
        return false;
    }

    public IUserModel getCurrentUser() {
        return liveRoom.getCurrentUser();
    }

    public boolean isTeacherOrAssistant() {
        return liveRoom.isTeacherOrAssistant();
    }

    public int getUpUserCount() {
        return upUsers.size();
    }

    public IUserModel getUpUser(int position) {
        return upUsers.get(position);
    }

    public int getDownUserCount() {
        return downUsers.size();
    }

    /** Null past the users loaded. */
    public IUserModel getDownUser(int position) {
        return position < downUsers.size() ? downUsers.get(position) : null;
    }

    public int getBlockedUserListCount() {
        return blockedUsers.size();
    }

    public IUserModel getBlockList(int position) {
        return blockedUsers.get(position);
    }

    public void removeBlockList(String number) {
        onlineUserVM.requestFreeBlockedUser(number);
    }

    /** Frees every user of the blacklist. */
    public void showBlockedUserFreeAllUI() {
        onlineUserVM.requestFreeBlockedUser(null);
    }

    public void loadMore() {
        onlineUserVM.loadMoreUser();
    }

    public void forbidChat(IUserModel user) {
        liveRoom.forbidChat(user, FORBID_CHAT_SECONDS);
    }

    public void unForbidChat(IUserModel user) {
        liveRoom.forbidChat(user, 0);
    }

    /**
     * Searches the seated users, then the unseated ones, and requests a kick by number for each
     * entry with this id. A user found in neither list gets no request.
     */
    public void kickOutUser(String userId) {
        List<IUserModel> users = new ArrayList<>(upUsers);
        users.addAll(downUsers);
        for (IUserModel user : users) {
            if (user.getUserId().equals(userId)) liveRoom.requestKickOutUser(user.getNumber());
        }
    }

    public void upOrDownFromSeatContainer(IUserModel user, boolean up) {
        seatContainer.upOrDownFromSeat(user, up);
    }

    public List<LPGroupItem> getActiveGroupList() {
        return activeGroupList;
    }

    public List<LPGroupItem> getUnActiveGroupList() {
        return unActiveGroupList;
    }

    /** Asks the room for the group's name and colour again. */
    public void updateGroupInfo(int groupId) {
        onlineUserVM.requestGroupInfo(groupId);
    }

    /** The group with its name and colour when the room has told them, without users. */
    public LPGroupItem getGroupItem(int groupId) {
        LPGroupItem item = new LPGroupItem();
        item.id = groupId;
        // Stays null until group details for this id have arrived.
        item.groupItemModel = groupInfo.get(groupId);
        return item;
    }

    /** Agrees to a raised hand: the user goes on a seat. */
    public void agreeSpeakApply(String userId) {
        // Each hands-up entry with this id is seated through the seat container before the speak
        // queue is told. The queue call is made even when no entry matches.
        for (IUserModel user : handsUpUsers) {
            if (user.getUserId().equals(userId)) seatContainer.upOrDownFromSeat(user, true);
        }
        speakQueueVM.agreeSpeakApply(userId);
    }

    public void disagreeSpeakApply(String userId) {
        speakQueueVM.disagreeSpeakApply(userId);
    }

    public void requestForbidRaiseHand(boolean forbid) {
        liveRoom.requestForbidRaiseHand(forbid);
    }

    /** Tells the hands-up list whether raising hands is forbidden now. */
    public void getForbidRaiseHandUp() {
        window.handsUpUserListFragment.notifyForbidHandUp(liveRoom.getForbidRaiseHandStatus());
    }

    public IUserModel getHandsUpUser(int position) {
        return handsUpUsers.get(position);
    }

    public int getHandsUpUserCount() {
        return handsUpUsers.size();
    }

    @Override
    public void destroy() {
        // A disposed CompositeDisposable disposes anything added later, so calling subscribe after
        // destroy has no lasting effect.
        disposables.dispose();
    }
}
