/*
 * Hands out the room server's answer-sheet stream, switched to the main thread, and keeps no state
 * of its own. Each call builds a new observeOn chain. destroy has nothing to release, because this
 * class holds no subscription.
 */
package com.baijiayun.playback.viewmodel.quiz;

import com.baijiayun.playback.bean.models.LPAnswerSheetModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.viewmodel.ToolBoxVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** The replayed class's answer sheets. */
public class ToolBoxVMImpl implements ToolBoxVM {
    private final LPSDKContext sdkContext;

    public ToolBoxVMImpl(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public Observable<LPAnswerSheetModel> getObservableOfAnswerSheetStart() {
        return sdkContext.getRoomServer().getObservableOfAnswerSheet().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void destroy() {
    }
}
