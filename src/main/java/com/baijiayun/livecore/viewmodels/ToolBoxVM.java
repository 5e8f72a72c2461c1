/*
 * A contract for asking the room to open a web page and for reading that page's info, now or at
 * each change.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPWebPageInfoModel;

import io.reactivex.Observable;

public interface ToolBoxVM {
    void requestOpenWebPage(LPWebPageInfoModel model);

    LPWebPageInfoModel getWebPageInfo();

    Observable<LPWebPageInfoModel> getObservableOfWebPageInfo();
}
