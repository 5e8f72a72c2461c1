/*
 * Relays whiteboard shape changes between the room server and registered LPShapeReceiverListener
 * objects. Incoming change signals whose userId is the current user's are dropped, then dispatch
 * sends laser updates to the laser listeners and every other kind to each receiver by message
 * type; full-page answers reach all receivers through drawAllShape. Outgoing requests are
 * serialized and stamped with message type and user id in send. Removing the last receiver
 * disposes both subscriptions, and nothing subscribes again afterwards.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.network.LPRoomServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whiteboard shapes over the room connection. The server keeps each page's shapes and passes
 * every change on; changes from the current user are not handed back to its own receivers.
 * Laser pointer updates go only to the laser listeners.
 */
public class LPShapeViewModel implements ShapeVM {
    private static final Gson gson = new Gson();
    private final LPSDKContext sdkContext;
    /**
     * Copy-on-write lists let listeners be added or removed while a dispatch loop is walking them.
     */
    private final List<LPShapeReceiverListener> receivers = new CopyOnWriteArrayList<>();
    private final List<LPShapeReceiverListener> laserListeners = new CopyOnWriteArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LPShapeViewModel(LPSDKContext sdkContext, LPShapeReceiverListener receiverListener) {
        this.sdkContext = sdkContext;
        receivers.add(receiverListener);
        LPRoomServer server = sdkContext.getRoomServer();
        // Only these change signals are filtered by sender; "shape_all_res" below reaches
        // receivers whoever asked for it.
        disposables.add(server.getObservableOf("shape_add", "shape_append", "shape_update", "shape_del", "shape_del_all", "shape_laser")
                .filter(signal -> !sdkContext.getCurrentUser().getUserId().equals(signal.get("userId").getAsString()))
                .subscribe(this::dispatch));
        disposables.add(server.getObservableOf("shape_all_res").subscribe(signal -> {
            LPResRoomShapeMultipleModel model = gson.fromJson(signal, LPResRoomShapeMultipleModel.class);
            for (LPShapeReceiverListener receiver : receivers) receiver.drawAllShape(model);
        }));
    }

    private void dispatch(JsonObject signal) {
        String type = signal.get("message_type").getAsString();
        // Laser updates return early, so ordinary receivers never see them unless also registered
        // as laser listeners.
        if (type.equals("shape_laser")) {
            for (LPShapeReceiverListener listener : laserListeners) {
                listener.updateShapeInfo(gson.fromJson(signal, LPResRoomShapeSingleModel.class));
            }
            return;
        }
        // The signal is parsed again for each receiver, so every receiver gets its own model
        // object.
        for (LPShapeReceiverListener receiver : receivers) {
            switch (type) {
                case "shape_add":
                    receiver.updateShapeInfo(gson.fromJson(signal, LPResRoomShapeSingleModel.class));
                    break;
                case "shape_append":
                    receiver.appendShape(gson.fromJson(signal, LPResRoomShapeSingleModel.class));
                    break;
                case "shape_update":
                    receiver.updateShape(gson.fromJson(signal, LPResRoomShapeMultipleModel.class));
                    break;
                case "shape_del":
                    receiver.deleteShape(gson.fromJson(signal, LPResRoomShapeDelModel.class));
                    break;
                // Only "shape_del_all" reaches here, since the subscription emits six types and
                // "shape_laser" has already returned.
                default:
                    receiver.deleteAllShape(gson.fromJson(signal, LPResRoomShapeDelModel.class));
            }
        }
    }

    private void send(String messageType, Object model) {
        // The model must serialize to a JSON object; message_type and userId are added afterwards
        // and overwrite any fields of those names.
        JsonObject signal = gson.toJsonTree(model).getAsJsonObject();
        signal.addProperty("message_type", messageType);
        signal.addProperty("userId", sdkContext.getCurrentUser().getUserId());
        sdkContext.getRoomServer().send(signal);
    }

    /**
     * Also used for page requests; a null shapeIds means the whole page.
     */
    private static LPResRoomShapeDelModel delModel(String docId, int page, String shapeIds) {
        LPResRoomShapeDelModel model = new LPResRoomShapeDelModel();
        model.docId = docId;
        model.page = page;
        model.shapeId = shapeIds;
        return model;
    }

    public void setLaserShapeListener(LPShapeReceiverListener listener) {
        laserListeners.add(listener);
    }

    public void removeShapeReceiver(LPShapeReceiverListener listener) {
        receivers.remove(listener);
        laserListeners.remove(listener);
        // A disposed CompositeDisposable stays disposed, so signals stop for good once the last
        // receiver goes, even though laser listeners may remain.
        if (receivers.isEmpty()) disposables.dispose();
    }

    @Override
    public void requestPageAllShape(String docId, int page) {
        // Reuses the deletion model only to carry docId and page.
        send("shape_all_req", delModel(docId, page, null));
    }

    /**
     * hasAppend tells the others that points of this stroke will follow in appends. The shape
     * carries the name of the user who drew it.
     */
    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel model, boolean hasAppend) {
        // A name already set by the caller is kept; only a missing one is filled from the current
        // user.
        if (model.shape.userName == null) {
            model.shape.userName = sdkContext.getCurrentUser().getName();
        }
        JsonObject signal = gson.toJsonTree(model).getAsJsonObject();
        // hasAppend is added to the serialized tree, which send serializes again and stamps with
        // type and user id.
        signal.addProperty("hasAppend", hasAppend);
        send("shape_add", signal);
    }

    @Override
    public void requestShapeAppend(LPResRoomShapeSingleModel model) {
        send("shape_append", model);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel model) {
        send("shape_update", model);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel model) {
        send("shape_laser", model);
    }

    /** With isAll, every shape of the model's page is erased, not only those it names. */
    @Override
    public void eraseShape(LPResRoomShapeDelModel model, boolean isAll) {
        send(isAll ? "shape_del_all" : "shape_del", model);
    }

    @Override
    public void eraseShapes(String docId, int page, String shapeIds) {
        // Sends the same signal as eraseShape without isAll, built from loose fields; shapeIds
        // travels as one string.
        send("shape_del", delModel(docId, page, shapeIds));
    }

    @Override
    public void eraseAllShape(String docId, int page) {
        send("shape_del_all", delModel(docId, page, null));
    }
}
