package com.baijiayun.livecore.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;

/**
 * The room connection: a WebSocket over which every room signal goes, each a JSON object named by
 * its "message_type". Signals from the server are handed out on the main thread.
 */
public class LPRoomServer {
    private static final Gson GSON = new Gson();
    /**
     * This is a PublishSubject: a subscriber sees only signals that arrive after it subscribes, so
     * subscribe before connect.
     */
    private final PublishSubject<JsonObject> signals = PublishSubject.create();
    private final PublishSubject<Boolean> disconnects = PublishSubject.create();
    private WebSocket webSocket;

    /** Connects to url, blocking until the connection is open or has failed. */
    public void connect(String url) throws IOException, WebSocketException {
        // Each call makes a new socket. The 10000 ms limit applies to opening the TCP connection.
        webSocket = new WebSocketFactory().setConnectionTimeout(10000).createSocket(url);
        webSocket.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                // Every text frame must be a JSON object; any other text makes getAsJsonObject
                // throw.
                JsonObject signal = JsonParser.parseString(text).getAsJsonObject();
                // The room's state comes with the login reply; each part is handed out as the
                // signal it was, before the reply, so the room's state is applied before the
                // launch goes on.
                if (signal.has("state")) {
                    // Each entry of "state" must itself be an object with a "message_type",
                    // because getObservableOf reads that field.
                    for (JsonElement state : signal.getAsJsonArray("state")) {
                        signals.onNext(state.getAsJsonObject());
                    }
                }
                signals.onNext(signal);
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                disconnects.onNext(closedByServer);
            }
        });
        webSocket.connect();
    }

    public boolean isConnected() {
        return webSocket != null && webSocket.isOpen();
    }

    public void send(JsonObject signal) {
        // Needs connect first, since webSocket is null until then.
        webSocket.sendText(signal.toString());
    }

    /** Sends a model as a signal of the given type: its fields are the signal's. */
    public void send(String messageType, Object model) {
        // The model must serialize to a JSON object. If it has a "message_type" field of its own,
        // that field is replaced.
        JsonObject signal = GSON.toJsonTree(model).getAsJsonObject();
        signal.addProperty("message_type", messageType);
        send(signal);
    }

    /** A new signal of the given type, with the fields still to be added. */
    public static JsonObject signal(String messageType) {
        JsonObject signal = new JsonObject();
        signal.addProperty("message_type", messageType);
        return signal;
    }

    public Observable<JsonObject> getObservableOf(String... messageTypes) {
        // The filter runs on the socket's reading thread; only delivery moves to the main thread.
        // A signal without a string "message_type" makes the filter throw, which ends that
        // subscription.
        return signals.filter(signal -> {
            String type = signal.get("message_type").getAsString();
            for (String messageType : messageTypes) {
                if (messageType.equals(type)) return true;
            }
            return false;
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /** Emits, on the main thread, whether the server closed the connection, each time it closes. */
    public Observable<Boolean> getObservableOfDisconnect() {
        return disconnects.observeOn(AndroidSchedulers.mainThread());
    }

    public void requestNotice() {
        send(signal("notice_req"));
    }

    /**
     * Does nothing before connect.
     */
    public void disconnect() {
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }
}
