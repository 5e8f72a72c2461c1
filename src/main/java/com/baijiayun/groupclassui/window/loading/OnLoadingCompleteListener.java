/*
 * Callback for a loading sequence: step progress as a count out of a total, then completion or an
 * LPError.
 */
package com.baijiayun.groupclassui.window.loading;

import com.baijiayun.livecore.context.LPError;

public interface OnLoadingCompleteListener {
    void onLoadingComplete();

    void onLoadingError(LPError error);

    void onLoadingSteps(int steps, int stepsCount);
}
