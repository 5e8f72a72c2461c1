/*
 * Keeps the replayed chat as a list fed by one merged stream. Message batches are appended, and
 * both clear-cache and clear-messages signals map to the CLEAR sentinel, which empties the list.
 * Every change is handled on the Android main thread in arrival order, and each one publishes a
 * snapshot copy of the list. getMessageCount and getMessage read the live list, and destroy
 * disposes the one subscription made in the constructor.
 */
package com.baijiayun.playback.viewmodel.quiz;

import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.ChatVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

/** The replayed chat: messages are added as they are replayed and dropped on a seek or mode change. */
public class ChatVMImpl implements ChatVM {
    /** Stands for "drop the messages" in the one ordered stream of changes. */
    private static final List<LPMessageModel> CLEAR = Collections.emptyList();
    /**
     * Live list read by getMessageCount and getMessage, changed only inside onMessages on the main
     * thread.
     */
    private final List<IMessageModel> messages = new ArrayList<>();
    /**
     * Replays the latest snapshot to each new subscriber, and has no value until the first change.
     */
    private final BehaviorSubject<List<IMessageModel>> dataChange = BehaviorSubject.create();
    private List<LPExpressionModel> expressions = new ArrayList<>();
    private final Disposable disposable;

    public ChatVMImpl(LPSDKContext sdkContext) {
        // Merging the three sources lets a single handler apply appends and clears in the order
        // they reach it.
        disposable = Observable.merge(sdkContext.getRoomServer().getObservableOfMessages(),
                        sdkContext.getRoomServer().getObservableOfClearCache().map(b -> CLEAR),
                        sdkContext.getRoomServer().getObservableOfClearMessages().map(b -> CLEAR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMessages);
    }

    private void onMessages(List<LPMessageModel> list) {
        // Compared by identity with CLEAR, so an empty list that is a different object just
        // appends nothing.
        if (list == CLEAR) {
            messages.clear();
        } else {
            messages.addAll(list);
        }
        // Publishes a copy so subscribers keep a stable list while later changes append or clear;
        // for example, batches of 2 and 3 messages show 2 then 5 items, and a clear shows 0.
        dataChange.onNext(new ArrayList<>(messages));
    }

    @Override
    public void setExpressions(List<LPExpressionModel> expressions) {
        // Null becomes an empty list, so getExpressions never returns null.
        this.expressions = expressions == null ? new ArrayList<>() : expressions;
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        return expressions;
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return dataChange;
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public IMessageModel getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(disposable);
    }
}
