package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.LPAnswerSheetModel;

import io.reactivex.Observable;

/** The class's interactions replayed: the answer sheets the teacher sent. */
public interface ToolBoxVM {
    /**
     * Each answer sheet as it is replayed, delivered on the main thread.
     */
    Observable<LPAnswerSheetModel> getObservableOfAnswerSheetStart();

    void destroy();
}
