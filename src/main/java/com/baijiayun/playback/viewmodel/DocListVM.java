/*
 * The interface gives the raw document list models, the flattened page items and an Observable of
 * those items, with destroy to release it.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.viewmodel.quiz.DocListModel;

import java.util.List;

import io.reactivex.Observable;

/** The room's documents, and their pages in order. */
public interface DocListVM {
    List<LPResRoomDocListModel> getListModels();

    List<DocListModel.DocItem> getDocItems();

    Observable<List<DocListModel.DocItem>> getObservableOfDocItems();

    void destroy();
}
