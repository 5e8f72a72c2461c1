/*
 * Sends a web page model to the room server under the "web_page_info" key, reads the latest such
 * signal the global view model holds, and turns each later signal into an LPWebPageInfoModel. All
 * three go through that one key and one shared Gson.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * The web page shown to the class: opened or taken back by a signal that is room state.
 */
public class LPToolBoxViewModel implements ToolBoxVM {
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;

    public LPToolBoxViewModel(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public void requestOpenWebPage(LPWebPageInfoModel model) {
        sdkContext.getRoomServer().send("web_page_info", model);
    }

    @Override
    public LPWebPageInfoModel getWebPageInfo() {
        JsonObject info = sdkContext.getGlobalVM().getLatest("web_page_info");
        // Null until the global view model holds a "web_page_info" signal; otherwise the JSON is
        // parsed again on every call, so each caller gets a new model.
        return info == null ? null : gson.fromJson(info, LPWebPageInfoModel.class);
    }

    @Override
    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        return sdkContext.getRoomServer().getObservableOf("web_page_info").map(signal -> gson.fromJson(signal, LPWebPageInfoModel.class));
    }
}
