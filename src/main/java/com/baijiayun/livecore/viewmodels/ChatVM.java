package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.imodels.IMessageModel;

import io.reactivex.Observable;

public interface ChatVM {
    void sendMessage(String content);

    Observable<IMessageModel> getObservableOfReceiveMessage();
}
