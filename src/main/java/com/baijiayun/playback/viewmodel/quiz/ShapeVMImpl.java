/*
 * Keeps the shapes of every page in memory, keyed by doc id and page. They come from batches of
 * add and delete signals, merged with clear-cache signals and applied on the main thread. A CLEAR
 * sentinel empties every page before its empty loop runs. After each batch, including a clear, the
 * listener is told that the shapes changed. It then reads a page through getShapes, which returns
 * a copy in insertion order. requestPageAllShapes only passes the request for a page's shapes on
 * to the room server.
 */
package com.baijiayun.playback.viewmodel.quiz;

import com.baijiayun.playback.bean.models.LPShapeModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.signalanalysisengine.signal.SignalMessage;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The shapes of each page from the replayed "shape_add" (shape {id, ...}) and "shape_del"
 * (shape_id) signals; a seek drops them all, the pages' shapes at the new time follow.
 */
public class ShapeVMImpl implements ShapeVM {
    private static final List<SignalMessage> CLEAR = Collections.emptyList();
    private final LPSDKContext sdkContext;
    private final LPShapeReceiverListener listener;
    /**
     * The key is docId + "/" + page, so doc "12" page 3 is "12/3"; getShapes must build the same
     * key. Each page's map keeps its shapes in the order they were first added.
     */
    private final Map<String, LinkedHashMap<String, LPShapeModel>> pages = new HashMap<>();
    private final Disposable disposable;

    public ShapeVMImpl(LPSDKContext sdkContext, LPShapeReceiverListener listener) {
        this.sdkContext = sdkContext;
        this.listener = listener;
        disposable = Observable.<List<? extends SignalMessage>>merge(sdkContext.getRoomServer().getObservableOfShapes(),
                        sdkContext.getRoomServer().getObservableOfClearCache().map(b -> CLEAR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShapes);
    }

    private void onShapes(List<? extends SignalMessage> signals) {
        if (signals == CLEAR) {
            pages.clear();
        }
        for (SignalMessage signal : signals) {
            JsonObject data = signal.getData();
            // doc_id and page are read from every signal, adds and deletes alike.
            String key = data.get("doc_id").getAsString() + "/" + data.get("page").getAsInt();
            LinkedHashMap<String, LPShapeModel> shapes = pages.get(key);
            // A page map is made even for a delete on an unknown page, which then exists empty.
            if (shapes == null) {
                shapes = new LinkedHashMap<>();
                pages.put(key, shapes);
            }
            if ("shape_del".equals(signal.getType())) {
                // Deleting an id that is not present changes nothing.
                shapes.remove(data.get("shape_id").getAsString());
            } else {
                LPShapeModel shape = PBJsonUtils.gson.fromJson(data.get("shape"), LPShapeModel.class);
                // An add with an existing id replaces that shape and keeps its position.
                shapes.put(shape.id, shape);
            }
        }
        // Called once per batch, not once per signal.
        listener.onShapeChanged();
    }

    @Override
    public void requestPageAllShapes(String docId, int page) {
        sdkContext.getRoomServer().requestDocShapes(docId, page);
    }

    @Override
    public List<LPShapeModel> getShapes(String docId, int page) {
        LinkedHashMap<String, LPShapeModel> shapes = pages.get(docId + "/" + page);
        // Returns a copy, so the caller can keep it while later batches change the page.
        return shapes == null ? new ArrayList<>() : new ArrayList<>(shapes.values());
    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(disposable);
    }
}
