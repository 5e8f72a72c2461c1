/*
 * Routes JSON-RPC signaling between one WebSocket and a group of SFUSession objects keyed by token
 * name. initSessionGroup builds the sessions and opens the socket, and onConnected then has each
 * session join and asks the server for media servers. sendMsg stamps each request with a rising
 * numeric id and queues it; replies carrying an id are matched back in send order, with early ones
 * parked until their turn, and handed to the session the request named. Server notices without an
 * id are routed by method to the session named in the message, and connection events reach
 * observers registered through setEventHandler. The router status gates sending and inbound
 * messages, and dispose sets DISPOSED so late socket callbacks are dropped.
 */
package com.baijiayun.bjyrtcsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Exceptions.SessionConnectException;
import com.baijiayun.bjyrtcsdk.Util.JRPCUtil;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The router is the listener of its own socket, so the callbacks below are invoked by the
 * WebSocket library rather than by the code that called connect.
 */
public class JRPCRouter implements WebSocketListener {

    private boolean mIsReconnecting;

    static private byte[] lock = new byte[1];
    private static final String TAG = "bjyrtc-JRPCRouter";
    private String mToken;
    /**
     * Sessions keyed by token name, filled by initSessionGroup; replies are looked up here by the
     * session recorded on their request, and notices by the type read from the message.
     */
    private HashMap<String, SFUSession> mSFUSessionGroup = new HashMap<>();
    private WebSocket mSocket;
    private RouterStatus mJRPCRouterStatus;
    /**
     * Id for the next request: it starts as a random six-digit number and rises by one for each
     * sent message.
     */
    private volatile int mJRPCNumber;
    private SFUSessionObserver mObserver; // for internal use
    /**
     * Observers keyed by the name passed to setEventHandler; the "token" entry receives
     * router-wide events such as disconnects, untyped errors and the server list.
     */
    private HashMap<String, SFUSessionObserver> mObserverGroup = new HashMap<>();
    // first in, first out to match jrpc ids.
    private ConcurrentLinkedQueue<RpcMessage> mWorkingQueue = new ConcurrentLinkedQueue<RpcMessage>();
    /**
     * Replies whose id is not yet at the head of mWorkingQueue, keyed by id and held until judge
     * reaches their request.
     */
    private HashMap<String, RpcMessage> mCashQueue = new HashMap<>();
    private String mLocalUserId;
    private String mRoomId;
    private SFUSessionOptions mOptions;
    private LivePlayer mLivePlayer;

    /**
     * Set by onConnected and cleared by onDisconnected; onTextMessage drops all input while it is
     * false.
     */
    boolean isConnected = false;

    private boolean isKickout = false;

    /**
     * The router starts in INIT, so sendMsg refuses every message until onConnected runs.
     */
    public JRPCRouter(String token, String userId) {
        mJRPCRouterStatus = RouterStatus.INIT;
        this.mToken = token;
        this.mLocalUserId = userId;
        Random random = new Random();
        // here generate a six digit number.
        int minNumber = random.nextInt(899999) % 800000 + 100000;
        mJRPCNumber = minNumber;
    }

    /**
     * Shared by onDisconnected, onError and handleCallbackError: the "token" observer is told the
     * link is gone unless the router was disposed, and the status then becomes DISCONNECTED, which
     * makes sendMsg refuse messages.
     */
    private void afterWebSocketDisconnect() {
        LogUtil.e(TAG, "---=== websocket error, rejoin room ");
        if (mJRPCRouterStatus != RouterStatus.DISPOSED) {
            mObserverGroup.get("token").disconnected();
        }
        mJRPCRouterStatus = RouterStatus.DISCONNECTED;
    }

    /**
     * The socket opens asynchronously, so the outcome arrives later in onConnected or
     * onConnectError rather than as a return. mOptions must already be set by initSessionGroup,
     * since it supplies the server URL and user number. Only failures to get the default SSL
     * context or to create the socket are thrown here, wrapped in SessionConnectException.
     */
    final void connect(int connectionTimeout) throws SessionConnectException{

        LogUtil.i(TAG, "SFU Session Connecting");
        try{
            SSLContext context = SSLContext.getDefault();
            String connectUri = mOptions.getSignalServerUrl() + "/?tokenId=" + mToken + "&userNumber=" + mOptions.getUserNumber() + "&version=1.0.0";
            LogUtil.i(TAG, "Connection URI: " + mOptions.getSignalServerUrl());

            // Hostname verification is on, the rtcat-protocol subprotocol is requested, and this
            // router is added as the listener.
            mSocket = new WebSocketFactory().setSSLContext(context).setVerifyHostname(true).setConnectionTimeout(connectionTimeout).createSocket(connectUri).addProtocol("rtcat-protocol").addListener(this);
            mSocket.connectAsynchronously();

        }catch (NoSuchAlgorithmException | IOException e){
            LogUtil.e(TAG, e.getMessage());
            throw new SessionConnectException(e);
        }
    }

    private void disconnect() {
        if (mSocket != null) {
            if(mSocket.isOpen()){
                // Listeners are removed before disconnecting, so closing on purpose does not
                // trigger onDisconnected and its disconnect callback. A socket that is not open is
                // dropped here and closed by onConnected if it still connects.
                mSocket.clearListeners();
                mSocket.disconnect();
                LogUtil.i(TAG, "---===  disconnect websocket" + this.hashCode());
            }
            // The field is cleared even when the socket was not open, so sendMsg afterwards finds
            // no socket and sends nothing.
            mSocket = null;
        }
    }

    /**
     * Pairs a reply with the request at the head of mWorkingQueue, which judge has already matched
     * by id, and always removes that request. The reply takes the request's method and session.
     * Nothing is dispatched when the queue is empty, the request was quit, the reply is null or
     * the router is disposed.
     */
    private void divideMessageThroughQueue(RpcMessage message) {
        RpcMessage temp = mWorkingQueue.poll();
        if (temp != null) {
            //filter this type
            if (temp.getMethod().equals("quit")) {
                return;
            } else {
                LogUtil.d(TAG, "peek method:[" + temp.getMethod() + "], Session:[" +
                        temp.getSession() + "], id:[" + temp.getId() + "]");
            }
            if (message != null && mJRPCRouterStatus != RouterStatus.DISPOSED) {
                //here replace the real message's method.

                message.setMethod(temp.getMethod());
                message.setSession(temp.getSession());
                // For subscribe and unsubscribe the user id is read from the original request
                // payload, not from the reply, and passed on as the extra type argument.
                if ("unsubscribe".equals(message.getMethod())) {
                    String unsubscribeType = JRPCUtil.getUserID(temp.getPayload());
                    divideTaskThroughType(message, unsubscribeType);
                } else if ("subscribe".equals(message.getMethod())) {
                    String subscribeType = JRPCUtil.getUserID(temp.getPayload());
                    divideTaskThroughType(message, subscribeType);
                } else {
                    divideTaskThroughType(message);
                }
            } else {
                //discard message, no impact on the sdk
                return;
            }
        } else {
            //discard..
            return;
        }
    }

    /**
     * 分流能力
     */
    private void divideTaskThroughType(RpcMessage e) {
        divideTaskThroughType(e, null);
    }

    /**
     * A reply whose request named a session goes to that session's parseMsg, with the type as a
     * third argument when one is given; a session name with no session is dropped silently. A
     * reply with no session is handled by the router, which uses only a result.servers object. A
     * null reply is reported as E503 to the "token" observer.
     */
    private void divideTaskThroughType(RpcMessage e, String type) {
        if (e == null) {
            observerError(Errors.E503);
            return;
        }
        String session = e.getSession();
        if (session != null) {
            //distribution to sfusession.
            SFUSession sfuSession = mSFUSessionGroup.get(session);
            if (sfuSession != null) {
                if (type != null) {
                    sfuSession.parseMsg(e.getPayload(), e.getMethod(), type);
                } else {
                    sfuSession.parseMsg(e.getPayload(), e.getMethod());
                }
            }
        } else {
            // JRPC router handle, such as the getServers result.
            try {
                JSONObject result = e.getPayload().getJSONObject("result");
                // The servers object goes to every session as text, then is split into one
                // JSONArray per key for the "token" observer; for example {"a":[..],"b":[..]}
                // gives a map with keys a and b. A missing result jumps straight to the catch, and
                // a value that is not an array fails after the sessions were updated, so the
                // observer is not told.
                if (result.has("servers")) {
                    String servers = result.getString("servers");
                    for (HashMap.Entry<String, SFUSession> entry : mSFUSessionGroup.entrySet()) {
                        entry.getValue().setMediaServerAddress(servers);
                    }
                    JSONObject mediaServers = result.getJSONObject("servers");
                    List<String> keys = new ArrayList<>();
                    Map<String, JSONArray> attr = new HashMap<>();
                    final Iterator<String> iterator = mediaServers.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        attr.put(key, mediaServers.getJSONArray(key));
                    }
                    mObserverGroup.get("token").onGetServersResult(attr);
                }
            } catch (JSONException e1) {
                LogUtil.e(TAG, "Not found servers");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Any notice whose method is not recognized is passed to the session stored under "token" as
     * an "error" message.
     */
    private void handleMessageError(JSONObject msg) throws JSONException {
        mSFUSessionGroup.get("token").parseMsg(msg, "error");
    }

    /**
     * Notices carry their own session type, read by JRPCUtil.getVideoType; one with no type or an
     * unknown type is ignored.
     */
    private void handleMessageMediaChanged(JSONObject msg) {
        String sessionType = JRPCUtil.getVideoType(msg);
        if (sessionType != null) {
            SFUSession session = mSFUSessionGroup.get(sessionType);
            if (session != null)
                session.parseMsg(msg, "mediaChanged");
        }
    }

    /**
     * Routed in the same way as mediaChanged notices, tagged as publisher.
     */
    private void handleMessagePublisher(JSONObject msg) {
        String sessionType = JRPCUtil.getVideoType(msg);
        if (sessionType != null) {
            SFUSession session = mSFUSessionGroup.get(sessionType);
            if (session != null)
                session.parseMsg(msg, "publisher");
        }
    }

    /**
     * Routed in the same way as mediaChanged notices, tagged as unpublish.
     */
    private void handleMessageUnpublish(JSONObject msg) throws JSONException {
        String sessionType = JRPCUtil.getVideoType(msg);
        if (sessionType != null) {
            SFUSession session = mSFUSessionGroup.get(sessionType);
            if (session != null)
                session.parseMsg(msg, "unpublish");
        }
    }

    /**
     * sendMsg, which is synchronized on this router as well, calls this while already holding the
     * same monitor.
     */
    private synchronized void increaseID() {
        mJRPCNumber++;
    }

    /**
     * judge which function to send..
     */
    private void judge(final RpcMessage receiver) {
        if (receiver != null) {
            RpcMessage temp = mWorkingQueue.peek();
            if (temp == null)
                return;
            if (temp.getId().equals(receiver.getId())) {
                if (mWorkingQueue != null && !mWorkingQueue.isEmpty()) {
                    divideMessageThroughQueue(receiver);
                    while (mCashQueue.isEmpty() == false && mWorkingQueue.isEmpty() == false &&
                            mCashQueue.containsKey(mWorkingQueue.peek().id)) {
                        String peekId = mWorkingQueue.peek().getId();
                        divideMessageThroughQueue(mCashQueue.get(peekId));
                        mCashQueue.remove(peekId);
                    }
                }
            } else {
                mCashQueue.put(receiver.id, receiver);
            }
        }
    }

    private void reconnect() {

        if (mIsReconnecting){
            LogUtil.w(TAG, "Reconnecting, discard repeat reconnect action.");
            return;
        }

        mIsReconnecting = true;

        Handler reconnectHandler = new Handler(Looper.getMainLooper());
        reconnectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    connect(5000);
                }catch (SessionConnectException e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    /**
     * DISPOSED is set before teardown so that socket callbacks still in flight see it: onConnected
     * closes a late socket, onConnectError stays quiet and onTextMessage ignores input. Pending
     * requests and parked replies are discarded, each session is disposed, and the socket is
     * closed without a disconnect callback.
     */
    public void dispose() {
        mWorkingQueue.clear();
        mCashQueue.clear();
        mJRPCRouterStatus = RouterStatus.DISPOSED;
        for (HashMap.Entry<String, SFUSession> entry : mSFUSessionGroup.entrySet()) {
            SFUSession sfuSession = entry.getValue();
            sfuSession.dispose();
        }
        mSFUSessionGroup.clear();
        disconnect();
        LogUtil.i(TAG, "---=== JRPCRouter dispose done.");
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller affect routing.
     */
    public HashMap<String, SFUSession> getSFUSessionGroup() {
        return mSFUSessionGroup;
    }

    /**
     * The library calls this when a listener method above throws, for example onTextMessage on
     * malformed JSON; the link is treated as lost and the cause is rethrown as
     * SessionConnectException.
     */
    @Override
    public void handleCallbackError(WebSocket webSocket, Throwable cause) throws Exception {
        LogUtil.e(TAG, "Signaling Server Error: " + cause.getMessage());
        afterWebSocketDisconnect();
        throw new SessionConnectException(cause.getMessage());
    }

    /**
     * Must run before connect, since it stores mOptions and mRoomId, which connect and every
     * request use. One SFUSession is built for each token name in Enums.BJYTokenNameGroup that has
     * a non-empty value, wired to the observer registered under that name, so setEventHandler
     * should be called first. Connect errors are only printed here; results arrive through the
     * observers.
     */
    public void initSessionGroup(Map<String, Object> signalTokenGroup, SFUSessionOptions options, int connectionTimeout, LivePlayer livePlayer, String roomid) {

        mRoomId = roomid;
        mOptions = options;

        String msg = "";
        String userId = mLocalUserId;
        String videoType;
        mLivePlayer = livePlayer;
        for (String token : Enums.BJYTokenNameGroup) {
            // A null map, a missing token and a value whose text is empty are all skipped.
            if (signalTokenGroup == null || signalTokenGroup.get(token) == null) {
                continue;
            }

            msg = String.valueOf(signalTokenGroup.get(token));
            if (msg != null && msg.isEmpty()) {
                continue;
            }

            Log.v(TAG, "Found token: " + token);
            videoType = token;
            // The screen session joins as the local user id plus 3, so "1000" becomes "1003";
            // mLocalUserId must be numeric here or Integer.valueOf throws NumberFormatException.
            if (videoType.compareToIgnoreCase("screen_token") == 0){
                userId = String.valueOf(Integer.valueOf(mLocalUserId).intValue() + 3);
            }
            SFUSession session = new SFUSession(msg, userId, options, livePlayer);
            session.setSessionType(Enums.StringToSessionType(token));
            Log.d(TAG,"add sessionObserver," + (mObserverGroup.get(token) == null ? "null" : mObserverGroup.toString()));
            session.addObserver(mObserverGroup.get(token));
            session.setSessionID(roomid);
            session.setRouter(this);
            mSFUSessionGroup.put(token, session);
        }

        try {

            connect(connectionTimeout);

        } catch (SessionConnectException e) {
            e.printStackTrace();
        }
    }

    public boolean isWebSocketConnected() {
        return isConnected;
    }

    public void observerError(Errors e) {
        observerError(e, null);
    }

    /**
     * Without a type the error goes to the "token" observer; otherwise it goes to the observer
     * registered under that type.
     */
    public void observerError(Errors e, String type) {
        if (type == null) {
            mObserverGroup.get("token").error(e);
        } else {
            mObserverGroup.get(type).error(e);
        }
    }

    /**
     * Frame-level callbacks do nothing; messages are handled whole in onTextMessage.
     */
    @Override
    public void onBinaryFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    /**
     * Binary messages are only logged, because the signaling arrives as JSON text.
     */
    @Override
    public void onBinaryMessage(WebSocket webSocket, byte[] bytes) {
        LogUtil.i(TAG, "[JRPCRouter] onBianyMessage");
    }

    @Override
    public void onCloseFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    /**
     * Reached when the asynchronous connect started by connect() fails; the failure is reported to
     * the "token" observer as E50002.
     */
    @Override
    public void onConnectError(WebSocket webSocket, WebSocketException e) {
        LogUtil.e(TAG,"[JRPCRouter] connect error: " + e.getMessage());
        if(webSocket != null){
            webSocket.disconnect();
        }
        // A connect that fails after dispose is not reported, as a disconnect after it is not.
        if (mJRPCRouterStatus != RouterStatus.DISPOSED) {
            observerError(Errors.E50002);
        }

    }

    /**
     * The status becomes CONNECTED before anything is sent, because sendMsg refuses messages in
     * any other state. Each session's observer is told first and then that session sends its join;
     * finally getServers goes out with no session, so its reply takes the router-level branch of
     * divideTaskThroughType.
     */
    @Override
    public void onConnected(WebSocket webSocket, Map<String, List<String>> map) {
        LogUtil.i(TAG, "[JRPCRouter] Signaling Server Connected");
        // A socket that connects after dispose is closed quietly, as disconnect() closes an open one.
        if (mJRPCRouterStatus == RouterStatus.DISPOSED) {
            webSocket.clearListeners();
            webSocket.disconnect();
            return;
        }
        isConnected = true;
        mJRPCRouterStatus = RouterStatus.CONNECTED;
        SFUSession sfuSession;
        for (HashMap.Entry<String, SFUSession> entry : mSFUSessionGroup.entrySet()) {
            sfuSession = entry.getValue();
            mObserverGroup.get(entry.getKey()).connected();
            sfuSession.sendJoinMessage();
        }
        sendMsg("getServers", null, null);
    }

    @Override
    public void onContinuationFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    /**
     * Not reached when disconnect() closes the socket, since it clears the listeners first;
     * isConnected is cleared so onTextMessage stops dispatching.
     */
    @Override
    public void onDisconnected(WebSocket webSocket, WebSocketFrame webSocketFrame, WebSocketFrame webSocketFrame1, boolean b) {
        LogUtil.w(TAG, "[JRPCRouter] disconnected");
        isConnected = false;
        afterWebSocketDisconnect();
    }

    /**
     * Library errors are treated as a lost connection and reported to the "token" observer.
     */
    @Override
    public void onError(WebSocket webSocket, WebSocketException e) {
        LogUtil.e(TAG,"[JRPCRouter] ##### Websocket error, reason code: " + e.getError());
        afterWebSocketDisconnect();
    }

    @Override
    public void onFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onFrameError(WebSocket webSocket, WebSocketException e, WebSocketFrame webSocketFrame) {
        LogUtil.e(TAG,"[JRPCRouter] onFrameError:" + e.getError());
    }

    @Override
    public void onFrameSent(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    /**
     * A frame that could not be sent is only logged; its request stays in mWorkingQueue.
     */
    @Override
    public void onFrameUnsent(WebSocket webSocket, WebSocketFrame webSocketFrame) {
        Log.w(TAG, "[JRPCRouter] onFrameUnsent");
    }

    @Override
    public void onMessageDecompressionError(WebSocket webSocket, WebSocketException e, byte[] bytes) {
        LogUtil.w(TAG, "[JRPCRouter] onMessageDecompressionError");
    }

    @Override
    public void onMessageError(WebSocket webSocket, WebSocketException e, List<WebSocketFrame> list) {
        LogUtil.e(TAG, "[JRPCRounter] onMessageError:" + e.getError());
    }

    @Override
    public void onPingFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onPongFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    /**
     * Send errors are only logged and the request is not taken off the queue.
     */
    @Override
    public void onSendError(WebSocket webSocket, WebSocketException e, WebSocketFrame webSocketFrame) {
        LogUtil.w(TAG, "[JRPCRouter] onSendError");
    }

    @Override
    public void onSendingFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onSendingHandshake(WebSocket webSocket, String s, List<String[]> list) {
        LogUtil.w(TAG, "[JRPCRouter] onSendingHandshake");
    }

    @Override
    public void onStateChanged(WebSocket webSocket, WebSocketState webSocketState) {
        LogUtil.i(TAG, "[JRPCRouter] Signaling Websocket State Changed To: " + webSocketState.toString());
    }

    @Override
    public void onTextFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    /**
     * Input is ignored unless the socket is connected and the router is not disposed. A reply with
     * an id goes to judge for in-order matching, and a notice without an id is routed by its
     * method. Malformed JSON throws from here and ends in handleCallbackError.
     */
    @Override
    public void onTextMessage(WebSocket webSocket, String s) throws Exception {
        LogUtil.i(TAG, hashCode() + " --> Receive message: " + s);
        // link to relative sfu sessions.
        // dispatch message
        if (!isConnected || mJRPCRouterStatus == RouterStatus.DISPOSED) {
            return;
        }
        JSONObject message = new JSONObject(s);
        if (!message.has("id")) {
            //from server request, such as publisher, published ....
            String method = JRPCUtil.getMsgType(message);
            if (method != null && method.equals("publisher")) {
                //pass it.
                handleMessagePublisher(message);
            } else if (method != null && method.equals("unpublish")) {
                //pass
                handleMessageUnpublish(message);
            } else if (method != null && method.equals("mediaChanged")) {
                //pass
                handleMessageMediaChanged(message);
            } else if (method != null && method.equals("kickout")) {
                LogUtil.e(TAG, " Message kickout occured, rejoin join \u00b7room in 5 seconds.");
                // Kickout reaches the "token" observer, with the type of the session kicked out.
                if (mObserver != null) {
                    String type = JRPCUtil.getVideoType(message);
                    mObserver.onKickout(type);
                }
            } else {
                // pass message
                handleMessageError(message);
            }
            return;
        } else {
            String uid;
            uid = JRPCUtil.getUID(message);

            // The RpcMessage holds only the id and payload; its method and session are copied from
            // the matching request later.
            RpcMessage returnMsg = new RpcMessage(uid, message);
            judge(returnMsg);
            return;
        }
    }

    /**
     * This byte form is only logged; parsing is done in the String overload.
     */
    @Override
    public void onTextMessage(WebSocket webSocket, byte[] bytes) {

        LogUtil.i(TAG, "[JRPCRouter] onTextMessage byte[] data");

    }

    @Override
    public void onTextMessageError(WebSocket webSocket, WebSocketException e, byte[] bytes) {
        LogUtil.w(TAG, "[JRPCRouter] onTextMessageError");
    }

    @Override
    public void onThreadCreated(WebSocket webSocket, ThreadType threadType, Thread thread) {
        Log.i(TAG, "[JRPCRouter] onTreadCreate");
    }

    @Override
    public void onThreadStarted(WebSocket webSocket, ThreadType threadType, Thread thread) {
        Log.i(TAG, "[JRPCRouter] onTreadStarted");
    }

    @Override
    public void onThreadStopping(WebSocket webSocket, ThreadType threadType, Thread thread) {
        LogUtil.w(TAG, "[JRPCRouter] onThreadStopping " + threadType.name());
    }

    @Override
    public void onUnexpectedError(WebSocket webSocket, WebSocketException e) {
        LogUtil.e(TAG,"[JRPCRouter] unexpected ws error:" + e.getError());
    }

    /**
     * Sends only while CONNECTED and while a socket exists; otherwise the message is logged and
     * dropped, never kept for later. The current mJRPCNumber is both written into the JSON and
     * used as the queue id, then advanced, so that judge can match the reply. type names the
     * session that should receive the reply, and null marks a router-level request.
     */
    public synchronized void sendMsg(String method, JSONObject payload, String type) {

        if (mJRPCRouterStatus != RouterStatus.CONNECTED){
            LogUtil.e(TAG, "JRPCRouter is not in status of CONNECTED, reject Message [" + payload.toString() + "]");
            return;
        }

        if (mSocket != null) {
            /**
             * 这里放入到queue里面
             */
            JSONObject message = JRPCUtil.buildJRPC(mJRPCNumber, method, payload, mLocalUserId, mRoomId, type);
            // quit is sent but not queued, so no reply to it is awaited.
            if (!method.equals("quit")) {
                RpcMessage msg = new RpcMessage(String.valueOf(mJRPCNumber), message);
                msg.setSession(type);
                msg.setMethod(method);
                mWorkingQueue.add(msg);
            }
            // If buildJRPC returns null, nothing is sent and the id is not advanced.
            if (message != null) {
                increaseID();
                LogUtil.i(TAG, hashCode() + " <-- Sending message and the content message is" + message.toString());
                mSocket.sendText(message.toString());
            }
        }
    }

    /**
     * A later call with the same name replaces the map entry, but sessions already built keep the
     * observer they were given in initSessionGroup.
     */
    public void setEventHandler(SFUSessionObserver observer, String name) {
        Log.d(TAG, "in set Event handler, the observer is null ? " + observer + " and the name is " + name);
        mObserverGroup.put(name, observer);
        // The "token" observer also hears the router's own notices, such as kickout.
        if ("token".equals(name)) {
            mObserver = observer;
        }
    }

    /**
     * Holds a queued request, built from its id and the JSON sent, or a reply, whose method and
     * session are copied from its request before dispatch.
     */
    class RpcMessage {
        private String id;
        private String method;
        private String session;

        private JSONObject payload;

        RpcMessage(String id, JSONObject payload) {
            this.id = id;
            this.payload = payload;
        }

        public String getId() {
            return id;
        }

        public String getMethod() {
            return method;
        }

        public String getSession() {
            return this.session;
        }

        public JSONObject getPayload() {
            return payload;
        }

        public void setSession(String sessionID) {
            this.session = sessionID;
        }

        public void setMethod(String method) {
            this.method = method;
        }

    }

    /**
     * INIT until onConnected, DISCONNECTED after a drop or error, and DISPOSED once dispose runs;
     * sendMsg sends only in CONNECTED.
     */
    enum RouterStatus {
        INIT,
        CONNECTED,
        DISPOSED,
        DISCONNECTED,
    }

}
