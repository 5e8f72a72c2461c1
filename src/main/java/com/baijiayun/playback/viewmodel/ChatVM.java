package com.baijiayun.playback.viewmodel;

import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.playback.bean.models.LPExpressionModel;

import java.util.List;

import io.reactivex.Observable;

/** The chat replayed up to the playing time. */
public interface ChatVM {
    void setExpressions(List<LPExpressionModel> expressions);

    List<LPExpressionModel> getExpressions();

    /** The messages up to now, each time they change (on the main thread). */
    Observable<List<IMessageModel>> getObservableOfNotifyDataChange();

    /**
     * Positions for getMessage run from 0 to this count minus one.
     */
    int getMessageCount();

    IMessageModel getMessage(int position);

    void destroy();
}
