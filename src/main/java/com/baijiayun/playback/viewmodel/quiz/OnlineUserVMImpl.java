/*
 * Tracks the users present from batches of user signals, keyed by user id in insertion order, and
 * publishes the count. Clear-cache signals map to the CLEAR sentinel, which empties the map before
 * its empty loop runs. Both sources are merged and handled on the main thread. The user-list
 * request is sent only after the subscription is in place, and getUserList returns a copy in the
 * order users first arrived.
 */
package com.baijiayun.playback.viewmodel.quiz;

import com.baijiayun.playback.bean.models.LPUserModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.LPGlobalVM;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.viewmodel.OnlineUserVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

/** The users in the class from the replayed "user_in" and "user_out"; asks for those present when made. */
public class OnlineUserVMImpl implements OnlineUserVM {
    private static final List<SignalMessage> CLEAR = Collections.emptyList();
    /**
     * A user who joins again keeps the old position, but the new model is stored.
     */
    private final Map<String, IUserModel> users = new LinkedHashMap<>();
    private final BehaviorSubject<Integer> userCount = BehaviorSubject.create();
    private final Disposable disposable;

    public OnlineUserVMImpl(LPSDKContext sdkContext, LPGlobalVM globalVM) {
        disposable = Observable.<List<? extends SignalMessage>>merge(sdkContext.getRoomServer().getObservableOfUsers(),
                        sdkContext.getRoomServer().getObservableOfClearCache().map(b -> CLEAR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUsers);
        sdkContext.getRoomServer().requestUserList();
    }

    private void onUsers(List<? extends SignalMessage> signals) {
        if (signals == CLEAR) {
            users.clear();
        }
        for (SignalMessage signal : signals) {
            // Both kinds of signal carry the user under "user"; for user_out only its id is used,
            // to remove it.
            LPUserModel user = PBJsonUtils.gson.fromJson(signal.getData().get("user"), LPUserModel.class);
            // Any type other than user_out counts as a join or an update.
            if ("user_out".equals(signal.getType())) {
                users.remove(user.getUserId());
            } else {
                users.put(user.getUserId(), user);
            }
        }
        // Emits only when the count changes; for example, one user in and another out leaves 3 at
        // 3, and nothing is sent. The first batch always emits, because the subject starts empty
        // and a count never equals null.
        if (!Integer.valueOf(users.size()).equals(userCount.getValue())) {
            userCount.onNext(users.size());
        }
    }

    @Override
    public Observable<Integer> getPublishSubjectUserCount() {
        return userCount;
    }

    @Override
    public List<IUserModel> getUserList() {
        return new ArrayList<>(users.values());
    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(disposable);
    }
}
