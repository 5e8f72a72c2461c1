/*
 * Keeps the client side of one signaling session: the local Publisher, one Subscriber per remote
 * user, per-user StreamParams and auto-play configs, and the list of user ids known to be
 * publishing. Outgoing requests go through sendMsg2Router, which does nothing until setRouter has
 * been called. Incoming JSON-RPC messages enter through parseMsg, are mapped to a
 * JsonRpcMessageType and posted to the player's main handler as an SFUSessionMessageTask. The
 * handleMessage methods read those messages, update the shared maps and report to the
 * SFUSessionObserver. The join answer supplies the ICE servers that later publishers and
 * subscribers receive, and a pub-ready notice must record a user before subscribe accepts it.
 * dispose marks the session DISPOSED, after which incoming messages are dropped.
 */
package com.baijiayun.bjyrtcsdk;

import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Peer.Peer;
import com.baijiayun.bjyrtcsdk.Peer.Publisher;
import com.baijiayun.bjyrtcsdk.Peer.Subscriber;
import com.baijiayun.bjyrtcsdk.Stream.StreamParams;
import com.baijiayun.bjyrtcsdk.Util.JRPCUtil;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * <p>
 * This class is for communication with Signaling Server and offers general method for Live
 * </p>
 *
 */

public class SFUSession {
    /**
     * Supplies the local stream, encoder config, executor, main handler and disposing flag, and
     * receives the republish notice; processMessages drops every message while it is null or
     * disposing.
     */
    LivePlayer mLivePlayer;
    private static final String TAG = "bjyrtc-SFUSession";
    /**
     * User ids known to be publishing: the local id is added on a successful publish answer and
     * remote ids on pub-ready notices. subscribe refuses any id not in this list.
     */
    private List<String> mAllPeers = new ArrayList<>();
    /**
     * Filled from the stun_servers array of the join answer and handed to every PeerParameters
     * built in publish and subscribe.
     */
    private List<PeerConnection.IceServer> mIceServers = new ArrayList<>();

    private boolean isRepublish;
    /**
     * Server name taken from the last successful publish answer; it is reported in publishFailed
     * when the local stream is unpublished abnormally.
     */
    private String mPubServer;
    /**
     * Completion callbacks for a pending publish or unpublish. They are finished by the matching
     * answer or failed by handleMessageError, depending on the publisher state.
     */
    private AsyncTaskEvents mPubTaskEvents;
    private AsyncTaskEvents mUnPubTaskEvents;
    /**
     * Maps JSON-RPC method names to message kinds; toJRPCType compares the incoming method against
     * val with an exact, case-sensitive match.
     */
    enum JsonRpcMessageType {
        JSONRPC_MSG_ERROR("error"),
        JSONRPC_MSG_JOINED("join"),
        JSONRPC_MSG_PICE("pice"),
        JSONRPC_MSG_PUB_ANSWER("publish"),
        JSONRPC_MSG_PUB_READY("publisher"),
        JSONRPC_MSG_SICE("sice"),
        JSONRPC_MSG_SUB_ANSWER("subscribe"),
        JSONRPC_MSG_UNPUBLISHED("unpublish"),
        JSONRPC_MSG_UNSUBSCRIBED("unsubscribe"),
        JSONRPC_MSG_AREAS("areas"),
        JSONRPC_MSG_GET_SERVERS("getServers"),
        JSONRPC_MSG_MEDIA_CHANGED("mediaChanged");


        String val;

        JsonRpcMessageType(String val) {
            this.val = val;
        }
    }

    /**
     * Passed to the publisher on every publish call, but to a subscriber only when it is created,
     * so a later change does not reach existing subscribers.
     */
    private boolean mEnableLogReport;

    /**
     * StreamParams keyed by user id. Remote entries are created on pub-ready and the local entry
     * on the first publish; media-changed notices update the attach flags in place.
     */
    private ConcurrentHashMap<String, StreamParams> mStreamParamsMap = new ConcurrentHashMap<>();
    /**
     * Per-remote-user auto-play settings. pub-ready creates a fresh entry, setAutoPlayConfig
     * attaches a player, and the entry's resubscribe flag decides what an unsubscribe answer does.
     */
    ConcurrentHashMap<String, SFUSessionAutoPlayConfig> mAutoPlayGroup = new ConcurrentHashMap<>();
    /**
     * At most one Subscriber per remote id; subscribe rejects an id that is already a key here.
     */
    ConcurrentHashMap<String, Subscriber> subscribers = new ConcurrentHashMap<>();

    String mLocalUserId;
    SFUSessionOptions mOptions;

    private String sessionId;

    private String tokenId;

    private String mMediaServersAddress;

    Publisher mPublisher;

    /**
     * Besides being reported in callbacks, the type decides whether the join answer raises
     * authenticated and whether subscribers are receive-only. Its string form tags every message
     * sent to the router.
     */
    Enums.BJYSessionType sessionType = Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER;

    boolean isInRepublishing;

    private JRPCRouter mRouter;

    /**
     * Set to DISPOSED by dispose; processMessages then discards every incoming message.
     */
    Configs.SFUSessionState mSessionState = Configs.SFUSessionState.INIT;

    public SFUSession(String tokenId, String userId, SFUSessionOptions options, LivePlayer livePlayer) {
        this.tokenId = tokenId;
        mLocalUserId = userId;
        mOptions = options;
        mLivePlayer = livePlayer;
        // Enforces a floor on the keyframe interval, for example 500 becomes 1000 while 2000
        // stays. This writes into the options object the caller passed in.
        if (mOptions.getKeyframeInterval() < 1000) mOptions.setKeyframeInterval(1000); //最小1秒关键帧间隔
        LogUtil.i(TAG, "ctor" + Util.getThreadInfo());
        LogUtil.i(TAG, "video key frame interval: " + mOptions.getKeyframeInterval());
    }

    /**
     * Only one observer is kept; addObserver replaces it. Several handlers call publishFailed or
     * subscribeFailed on it without a null check, so it has to be set before messages arrive.
     */
    SFUSessionObserver sessionObserver;

    public void addObserver(SFUSessionObserver pts) {
        sessionObserver = pts;
    }

    /**
     * 销毁相关资源
     */
    public void dispose() {
        // The state is changed first so that any message arriving during teardown is rejected by
        // processMessages.
        mSessionState = Configs.SFUSessionState.DISPOSED;

        mAllPeers.clear();

        if (mPublisher != null) {
            mPublisher.close();
            mPublisher = null;
        }

        // Every subscriber is closed here even while the player is disposing, unlike
        // removeSubscriber, and the map is cleared only afterwards.
        for(Map.Entry<String, Subscriber> subscriberEntry : subscribers.entrySet()) {
            Subscriber value = subscriberEntry.getValue();

            if (value != null) {
                value.close();
                LogUtil.v(TAG, "---=== Subscriber[" + subscriberEntry.getKey() + "] closed");
            }
        }

        if (mAutoPlayGroup != null) {
            mAutoPlayGroup.clear();
        }

        if (subscribers != null) {
            subscribers.clear();
        }
    }

    /**
     * 是否启动Log上报
     * @param enableLogReport true: 开始上报, false: 停止上报
     */
    public void enableLogReport(boolean enableLogReport) {
        this.mEnableLogReport = enableLogReport;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * 获取Session类型
     * @return 对应Session的类型
     */
    public Enums.BJYSessionType getSessionType() {
        return sessionType;
    }

    public int getSubscribersSize() {
        return subscribers.size();
    }

    public String getmMediaServersAddress() {
        return this.mMediaServersAddress;
    }

    /**
     *
     * @param peerId peer's id
     * @return 是否有该用户
     */
    public boolean isContainsUser(String peerId) {
        return mAllPeers.contains(peerId);
    }

    /**
     *
     * @return true 表示发布者的流已发布成功，false表示尚未发布成功
     */
    public boolean isPublished() {
        return mPublisher != null && mPublisher.getPublishState() == Publisher.PUBLISH_STATE.PUBLISHED;
    }

    /**
     * Builds a stream_props object with an empty object for a present track and false for an
     * absent one. For example, (true, false) gives {"audio":{},"video":false}, the same shape
     * handleMessageMediaChanged decodes.
     */
    final JSONObject buildStreamProps(boolean hasAudio, boolean hasVideo) {
        JSONObject res = new JSONObject();
        try {
            if (hasAudio) {
                res.put("audio", new JSONObject());
            } else {
                res.put("audio", false);
            }
            if (hasVideo) {
                res.put("video", new JSONObject());
            } else {
                res.put("video", false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    final int getPublishBitrate() {
        // Falls back to 100 when there is no player or no encoder config; otherwise it uses the
        // bitrate of the selected video property.
        return (mLivePlayer == null || mLivePlayer.getVideoEncConfig() == null) ? 100 : mLivePlayer.getVideoEncConfig().getSelectedVideoProp().bitRate;
    }

    /**
     * 发送加入房间请求
     *
     * 构造好参数后，调用 sendMsg2Router 向服务器发送成员加入房间的请求
     * 
     */
    void sendJoinMessage() {
        // The join request carries only userNumber and an empty options object.
        JSONObject message = new JSONObject();
        try {
            JSONObject options = new JSONObject();
            message.put("userNumber", mOptions.getUserNumber());
            message.put("options", options);
            sendMsg2Router("join", message);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    final void handleMessageError(JSONObject message) {
        try {
            // The error object may sit under "error" in a response or under "params" in a
            // notification. If neither key is present, getJSONObject throws and the message is
            // only logged.
            String errorKey = "error";
            if (!message.has(errorKey)) {
                errorKey = "params";
            }

            JSONObject error = message.getJSONObject(errorKey);
            int code = error.getInt("code");

            LogUtil.e(TAG,"Signaling Server Error Message: " + code + ", " + error.optString("message"));

            // Remote codes with no local mapping are reported as E50099.
            Errors errorType = Errors.getErrorByRemoteNum(code);

            if (errorType != null) {
                observerError(errorType);
            } else {
                observerError(Errors.E50099);
            }

            // Only the task that matches the publisher's current state is failed. A publisher
            // already in PUBLISHED state fails neither task, and with no publisher nothing beyond
            // the error report happens.
            if (mPublisher != null) {
                if (mPublisher.getPublishState() == Publisher.PUBLISH_STATE.UNPUBLISHING && mUnPubTaskEvents != null) {
                    mUnPubTaskEvents.onError();
                }

                if (mPublisher.getPublishState() == Publisher.PUBLISH_STATE.PUBLISHING && mPubTaskEvents != null) {
                    mPubTaskEvents.onError();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleMessageGetServers(JSONObject message) {
        try {
            if (message.has("servers")) {
                // This is the same field that setMediaServerAddress writes, so the latest of the
                // two calls wins.
                mMediaServersAddress = String.valueOf(message.getString("servers"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Not found servers");
            e.printStackTrace();
        }
    }

    /**
     * Acts only when an observer is set and the message has a result. Each join answer appends its
     * STUN servers, so a repeated join adds entries instead of replacing them.
     */
    final void handleMessageJoined(JSONObject parsedMsg) {
        try {
            if (null != sessionObserver) {
                if (parsedMsg.has("result")) {
                    JSONObject tmp = parsedMsg.getJSONObject("result");
                    if (tmp.has("stun_servers")) {
                        JSONArray tmp2 = tmp.getJSONArray("stun_servers");
                        for (int i = 0; i < tmp2.length(); i++) {
                            // Each array entry is converted with toString and used as the ICE
                            // server URL.
                            mIceServers.add(PeerConnection.IceServer.builder(tmp2.get(i).toString()).createIceServer());
                        }
                    }

                    if (sessionType == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER) {
                        sessionObserver.authenticated();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void handleMessageMediaChanged(JSONObject message) {
        try {
            // The notification's arguments must name a userId that already has StreamParams, which
            // means a pub-ready notice for that user was seen first.
            JSONObject parsedMsg = JRPCUtil.getArgsInNotify(message);
            if(parsedMsg == null) {
                LogUtil.e(TAG, "parsedMsg is null ,Can not handle the message of media Changed  :->" + message);
                return;
            }

            String remoteUserId = parsedMsg.getString("userId");

            if (!mStreamParamsMap.containsKey(remoteUserId)) {
                LogUtil.e(TAG, "Not found the subscriber!!");
                return;
            }

            StreamParams params = mStreamParamsMap.get(remoteUserId);
            Subscriber toBeRemove = subscribers.get(remoteUserId);

            // The flags start from the stored values. If stream_props is missing, both become
            // false. A key missing inside stream_props keeps its old flag, a JSONObject value
            // means present, and any other value means absent. For example, stored true/true with
            // {"video":false} gives video false and audio true.
            boolean isHasVideo = true;
            boolean isHasAudio = true;

            if (params != null) {
                isHasVideo = params.isVideoAttach();
                isHasAudio = params.isAudioAttach();
            }

            if(!parsedMsg.has("stream_props")) {
                isHasVideo = false;
                isHasAudio = false;
            } else {
                JSONObject props = parsedMsg.getJSONObject("stream_props");

                if (props.has("video")) {
                    Object prop = props.get("video");

                    if (prop instanceof JSONObject) {
                        isHasVideo = true;
                    } else {
                        isHasVideo = false;
                    }
                }

                if (props.has("audio")) {
                    Object prop = props.get("audio");

                    if (prop instanceof JSONObject) {
                        isHasAudio = true;
                    } else {
                        isHasAudio = false;
                    }
                }
            }

            // Only a real change is applied. The same params object is updated, re-inserted under
            // its key, and announced to that user's subscriber.
            if(isHasVideo != params.isVideoAttach()
                    || isHasAudio != params.isAudioAttach()) {
                params.setAudioAttach(isHasAudio);
                params.setVideoAttach(isHasVideo);
                mStreamParamsMap.remove(remoteUserId);
                mStreamParamsMap.put(remoteUserId, params);

                if (toBeRemove != null) {
                    toBeRemove.annoucedChanges(params);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void handleMessagePubAnswer(JSONObject message) {
        try {
            // The answer's params are unwrapped first. An "error" inside them reports
            // publishFailed and returns without touching mAllPeers or mPubTaskEvents.
            JSONObject parsedMsg = JRPCUtil.getParamsInResponse(message);

            if (mPublisher != null) {
                if (parsedMsg.has("error")) {
                    JSONObject error = parsedMsg.getJSONObject("error");
                    sessionObserver.publishFailed(
                            error.getInt("code"),
                            error.has("message") ? error.getString("message") : "Publish Failed",
                            null);

                    return;
                }

                // On success the server name is recorded, added to the local StreamParams and
                // reported, and then the answer is handed to the publisher before the local id
                // counts as published.
                this.mPubServer = parsedMsg.getString("server");
                StreamParams params = mStreamParamsMap.get(mLocalUserId);

                if (params != null) {
                    params.addMediaServerName(mPubServer);
                }

                sessionObserver.pubServerReceived(mPubServer);

                mPublisher.receivePubReady();
                mPublisher.receivePubAnswer(parsedMsg);

                isInRepublishing = false;
                // Adds the local id, so the local user also passes subscribe's published check.
                mAllPeers.add(mLocalUserId);

                if (mPubTaskEvents != null) {
                    mPubTaskEvents.onFinished();
                }

                if (sessionObserver != null) {
                    sessionObserver.published(sessionType, mLocalUserId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void handleMessagePubReady(JSONObject message) {
        try {
            // A pub-ready notice means a remote user started publishing. It records the user as
            // subscribable, replaces any older StreamParams and auto-play config for that id, and
            // reports published.
            JSONObject parsedMsg = JRPCUtil.getArgsInNotify(message);
            String feedString = parsedMsg.getString("userId");
            // userNumber falls back to the userId when the notice does not carry one.
            String userNumber = parsedMsg.has("userNumber") ? parsedMsg.getString("userNumber") : feedString;

            mAllPeers.add(feedString);

            if (parsedMsg.has("server")) {
                LogUtil.i(TAG, "pub-ready server:" + parsedMsg.get("server"));
            }

            // Without stream_props both tracks count as absent. Inside stream_props, a missing key
            // or a non-Boolean value counts as present and a Boolean counts as absent. For
            // example, {"audio":false} gives audio false and video true. A JSON null arrives as
            // JSONObject.NULL, not as a Boolean, so it counts as present here.
            boolean hasAudio = false;
            boolean hasVideo = false;
            if(!parsedMsg.has("stream_props")) {
                // 没有流属性时，音视频都视为不存在
            } else {
                JSONObject props = parsedMsg.getJSONObject("stream_props");
                if(!props.has("audio")) {
                    hasAudio = true;
                } else if (props.has("audio")) {
                    Object prop = props.get("audio");

                    if(prop == null) {
                        hasAudio = true;
                    } else if (prop instanceof Boolean) {
                        hasAudio = false;
                    } else {
                        hasAudio = true;
                    }
                }

                if(!props.has("video")) {
                    hasVideo = true;
                } else if(props.has("video")){
                    Object prop = props.get("video");
                    if(prop == null) {
                        hasVideo = true;
                    } else if(prop instanceof Boolean) {
                        hasVideo = false;
                    } else {
                        hasVideo = true;
                    }
                } else {
                    hasVideo = true;
                }
            }

            if (mStreamParamsMap.containsKey(feedString)) {
                mStreamParamsMap.remove(feedString);
            }

            // Builds a new StreamParams with no server names yet; the sub answer adds the media
            // server name later.
            StreamParams streamParams = new StreamParams(hasVideo, hasAudio, null);
            streamParams.addUserID(feedString);

            streamParams.addUserNumber(userNumber);
            mStreamParamsMap.put(feedString, streamParams);
            // put replaces any existing config, so a video player attached earlier with
            // setAutoPlayConfig is not carried over to the new entry.
            mAutoPlayGroup.put(feedString, new SFUSessionAutoPlayConfig(feedString));

            if (sessionObserver != null) {
                LogUtil.d(TAG, "sessionObserver send published message.");
                sessionObserver.published(sessionType, feedString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleMessageSubAnswer(JSONObject parsedMsg, String remoteUserId) {
        try {
            if (parsedMsg == null || remoteUserId == null) {
                LogUtil.w(TAG, "###### Msg in sub answer is null");
                return;
            }

            // With an error, the failure is reported as E401 and through subscribeFailed, and an
            // existing subscriber for the user is removed from the map, closed, and the handler
            // returns.
            if (parsedMsg.has("error")) {
                JSONObject error = parsedMsg.getJSONObject("error");
                LogUtil.e(TAG, "#### Subscriber occurrs error! The error is " + error.toString());

                observerError(Errors.E401);

                sessionObserver.subscribeFailed(remoteUserId,
                        error.getInt("code"),
                        error.has("message") ? error.getString("message") : "Subscribe failed.",
                        null);

                if(subscribers.containsKey(remoteUserId)) {
                    Subscriber remove = subscribers.get(remoteUserId);
                    subscribers.remove(remoteUserId);
                    remove.close();
                    return;
                }
            }

            // The response params carry the server name, which is added to the remote user's
            // StreamParams before the subscriber receives the answer.
            parsedMsg = JRPCUtil.getParamsInResponse(parsedMsg);

            if (parsedMsg != null) {
                if (parsedMsg.has("server")) {
                    final String msgServer = parsedMsg.getString("server");
                    LogUtil.i(TAG, "sub-answer server:" + msgServer);
                    StreamParams params = mStreamParamsMap.get(remoteUserId);

                    if (params != null) {
                        params.addMediaServerName(msgServer);
                    }
                }

                Subscriber remoteSubscriber = subscribers.get(remoteUserId);

                if (remoteSubscriber != null) {
                    remoteSubscriber.receive(parsedMsg);
                }

                // The subscribed callback reads "server" with getString, so an answer without it
                // throws; the exception is only logged after the subscriber has already received
                // the answer.
                if (null != sessionObserver && remoteSubscriber != null) {
                    sessionObserver.subscribed(sessionType,
                            remoteSubscriber.getPeerParameters().userId,
                            parsedMsg.getString("server"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void handleMessageUnPublished(JSONObject parsedMsg) {
        try {
            // A message with a result is the answer to this session's own unpublish request;
            // anything else is read as a notification about some user's stream.
            if (parsedMsg.has("result")) {
                String userId = mLocalUserId;

                // The local id is removed so subscribe no longer accepts it, then the publisher,
                // the pending task and the observer are told, in that order.
                mAllPeers.remove(userId);

                if (mPublisher != null) {
                    mPublisher.unpublished();
                }

                if (mUnPubTaskEvents != null) {
                    mUnPubTaskEvents.onFinished();
                }
                if (sessionObserver != null) {
                    sessionObserver.unpublished(sessionType, userId);
                }

                return;
            }

            // The notification path needs both notify arguments and a userId; otherwise it only
            // logs and returns.
            JSONObject subArgs = JRPCUtil.getArgsInNotify(parsedMsg);

            if (null == subArgs) {
                LogUtil.w(TAG, "handle unpublished message, but message is null");
                return;
            }

            String remoteId = null;
            if(subArgs.has("userId")) {
                remoteId = subArgs.getString("userId");
            }
            if (null == remoteId) {
                LogUtil.w(TAG, "handle unpublished message, but userId is null");
                return;
            }

            //对端异常断开时，重新发起订阅
            if(subArgs.has("reason")) {
                String reason = subArgs.getString("reason");
                Subscriber subscriber = subscribers.get(remoteId);
                boolean videoAttach = false;
                boolean audioAttach = false;
                // The attach flags start as false and are copied from the current subscriber's
                // StreamParams when it has them. They become the flags of the new subscription.
                if(subscriber != null && subscriber.getStreamParams() != null) {
                    videoAttach = subscriber.getStreamParams().isVideoAttach();
                    audioAttach = subscriber.getStreamParams().isAudioAttach();
                }

                // An abnormal unpublish of a remote user we subscribe to triggers a resubscribe with
                // the attach flags of the current subscriber; for one we do not subscribe to, it is
                // handled as a normal unpublish below.
                if (subscriber != null && !reason.equals("normal") && remoteId.compareToIgnoreCase(mLocalUserId) != 0) {

                    sessionObserver.subscribeFailed(
                            remoteId,
                            -1,
                            "Server down or some other abnormal situation",
                            subscriber.getStreamParams().getMediaServerName());

                    // subscribe rejects a user that is already in subscribers, so the old
                    // subscriber is removed first.
                    removeSubscriber(remoteId);
                    subscribe(remoteId, audioAttach, videoAttach);

                    // An abnormal unpublish of the local id (compared ignoring case) reports
                    // publishFailed with the last publish server and asks the player to republish.
                    // A "normal" reason, or an abnormal one for a user we do not subscribe to,
                    // falls through to the cleanup below.
                    return;
                } else if (!reason.equals("normal") && remoteId.compareToIgnoreCase(mLocalUserId) == 0) {
                    //重试流程
                    sessionObserver.publishFailed(-1,
                            "Server down or some other abnormal situation occurs.",
                            mPubServer);

                    republish();

                    return;
                }
            }

            // Normal cleanup removes the subscriber, the auto-play config and the published mark,
            // but keeps the user's StreamParams entry until a new pub-ready replaces it.
            removeSubscriber(remoteId);
            mAutoPlayGroup.remove(remoteId);
            mAllPeers.remove(remoteId);

            if (sessionObserver != null) {
                sessionObserver.unpublished(sessionType, remoteId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an unsubscribe answer for one user. The subscriber is always removed; the auto-play
     * config then decides between a silent resubscribe and a reported unsubscribe.
     */
    private void handleMessageUnSubscribed(String userId) {
        try {
            StreamParams streamParams = mStreamParamsMap.get(userId);
            removeSubscriber(userId);
            SFUSessionAutoPlayConfig sessionAutoPlayConfig = mAutoPlayGroup.get(userId);

            // The unsubscribed callback is skipped when a resubscribe is pending, so observers see
            // no gap for an automatic resubscribe.
            if (sessionObserver != null && (sessionAutoPlayConfig == null || !sessionAutoPlayConfig.needResubscribe())) {
                sessionObserver.unsubscribed(sessionType, userId);
            }

            if (sessionAutoPlayConfig != null) {
                if (sessionAutoPlayConfig.needResubscribe()) {
                    if (streamParams != null) {
                        // The resubscribe reuses the previous attach flags, or both true when no
                        // StreamParams exist. It still passes through subscribe's checks, so it
                        // proceeds only while the user is in mAllPeers.
                        subscribe(userId, streamParams.isAudioAttach(), streamParams.isVideoAttach());
                    } else {
                        subscribe(userId, true, true);
                    }
                    LogUtil.i(TAG, "re-subscribe the stream, uid:" + userId);
                    // Both flags are reset after one resubscribe, so a later unsubscribe answer is
                    // reported normally unless they are set again.
                    sessionAutoPlayConfig.setResubscribe(false);
                    sessionAutoPlayConfig.setConnectionFailed(false);
                } else {
                    mAutoPlayGroup.remove(userId);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "##### Not found feed string from unsubscribed message");
            e.printStackTrace();
        }
    }

    /**
     * 发送离开房间请求
     *
     * 构造好参数后，调用 sendMsg2Router 向服务器发送成员离开房间的请求
     * 
     */
    public void sendQuitMessage() {
        // The quit request carries an empty params object.
        JSONObject message = new JSONObject();

        sendMsg2Router("quit", message);
    }

    private boolean judgeIsFreezeOrNot(int newValue) {
        int threshold = 3;	// 连续几次大于卡顿的阈值
        int threshholdValue = 25;	//卡顿的阈值
        boolean freeze = false;
        LinkedList mList = new LinkedList();
        mList.addLast(newValue);
        if (mList.size() == threshold) {
            int sum = 0;
            for (Object obj : mList) {
                sum += Integer.parseInt(String.valueOf(obj));
            }
            mList.removeFirst();
            if (sum / threshold > threshholdValue) {
                freeze = true;
            }
        }
        return freeze;
    }

    /**
     * 发送发布请求
     *
     * 创建发布者并赋值参数等一些基本操作
     * 调用 Publish.publish 方法执行后面发布的一系列逻辑
     *
     * @param hasAudio 是否包含音频数据
     * @param hasVideo 是否包含视频数据
     * @param taskEvents 注册发布结果的异步回调，回调时机为收到发布成功/发布失败时 <p>
     *                   注意：发布成功回调并不是流可使用的时机，如需确认流是否可用，请使用 SFUSessionObserver#published 方法 或 SFUSessionObserver#subscribed 方法获取信息
     *
     */
    public void publish(boolean hasAudio, boolean hasVideo, AsyncTaskEvents taskEvents) {
        // The Publisher, its StreamParams and its observer are built only on the first call, with
        // that call's flags. Later calls reuse them and pass only the new flags to publish.
        if (mPublisher == null) {
            Peer.PeerParameters peerParameters = new Peer.PeerParameters(mLocalUserId, new JSONObject(), mIceServers, false, false, false, false, mLivePlayer, mOptions.getReportPeriod());


            mPublisher = new Publisher(peerParameters, mLivePlayer.getLocalStream());
            // PUBLISHING state lets handleMessageError fail mPubTaskEvents if the server rejects
            // this publish.
            mPublisher.setPublishState(Publisher.PUBLISH_STATE.PUBLISHING);

            StreamParams streamParams = new StreamParams(hasVideo, hasAudio, new Object());
            streamParams.addUserID(mLocalUserId);
            streamParams.addUserNumber(mOptions.getUserNumber());
            mStreamParamsMap.put(mLocalUserId, streamParams);
            mPublisher.addStreamParams(streamParams);

            mPublisher.addObserver(new SFUSessionPublisherObserver(this, hasAudio, hasVideo));
        }

        // These are applied on every call, so a changed log-report flag or options object reaches
        // an existing publisher.
        mPublisher.enableStatsReport(mEnableLogReport);
        mPublisher.setSFUSessionOptions(mOptions);
        // The callback is stored before the request starts, so the answer or an error can complete
        // it.
        mPubTaskEvents = taskEvents;
        mPublisher.publish(hasVideo, hasAudio, mPubTaskEvents);
    }

    private void republish() {
        LogUtil.e(TAG, "---===Some error happened,Publisher attempt to republish,now Clear the statement and release resource");

        // Recovery is delegated to the player, keyed by this session's type string; this session
        // clears no state here.
        mLivePlayer.noticeAdapterRepublish(Enums.SessionTypeToString(sessionType));
    }
    /**
     * 发送从服务端取消发布流的请求。
     *
     * 取消发布的结果会在回调中异步的返回
     *
     * @param taskEvents 处理发布结果的回调函数，可能出现如下结果： <p>
     *                   1、发送成功 <p>
     *                   2、发送失败 <p>
     *
     */
    public void unpublish(AsyncTaskEvents taskEvents) {
        // 安全判断，信令连接正常时才发送
        if (null != mRouter && mRouter.isWebSocketConnected()) {
            JSONObject message = new JSONObject();

            // The callback is kept only when the request is actually sent. With no connected
            // router, nothing is sent and taskEvents is never called.
            mUnPubTaskEvents = taskEvents;

            try {
                if (mPublisher != null) {
                    // UNPUBLISHING state is what routes a server error to mUnPubTaskEvents in
                    // handleMessageError.
                    mPublisher.setPublishState(Publisher.PUBLISH_STATE.UNPUBLISHING);
                }

                LogUtil.i(TAG, "send unpublish message");

                JSONObject param = new JSONObject();
                // The reason "normal" matches the value handleMessageUnPublished checks before it
                // tries a resubscribe or a republish.
                param.put("reason", "normal");
                message.put("options", param);
                sendMsg2Router("unpublish", message);
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 请求订阅远端流，订阅成功后，结果会通过 SFUSessionObserver#subscribed回调
     *
     * @param remoteId Peer 的远端ID
     * @param hasAudio 是否需要接收 Peer 的音频（true-需要，false-不需要）
     * @param hasVideo 是否需要接收 Peer 的视频（true-需要，false-不需要）
     */
    public void subscribe(String remoteId, boolean hasAudio, boolean hasVideo) {
        // Rejects duplicates with E50005 and users not known to be publishing with E50006. This
        // method sends nothing itself; it builds and stores the Subscriber with its
        // SFUSessionSubscriberObserver.
        if (subscribers.containsKey(remoteId)) {
            LogUtil.e(TAG, "##### User: " + remoteId + " had been subscribed, unsubscribe it and try again");
            observerError(Errors.E50005);
            return;
        }

        if (!mAllPeers.contains(remoteId)) {
            LogUtil.e(TAG, "##### User [" + remoteId + "] haven't published, or we don't known whether it published or not, cannot subscribe it");
            observerError(Errors.E50006);
            return;
        }

        JSONObject message = new JSONObject();
        // Subscribers are receive-only only in a camera-master session.
        boolean receiveOnly = sessionType == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER?true:false;

        Peer.PeerParameters peerParameters = new Peer.PeerParameters(remoteId, new JSONObject(), mIceServers, false, hasAudio, hasVideo, receiveOnly,mLivePlayer, mOptions.getReportPeriod());
        Subscriber subscriber = new Subscriber(peerParameters);
        // The subscriber shares the StreamParams object held in mStreamParamsMap, so media-changed
        // updates made there are visible to it.
        subscriber.addStreamParams(mStreamParamsMap.get(remoteId));
        subscriber.setSessionType(sessionType);
        subscriber.enableStatsReport(mEnableLogReport);
        subscriber.setSFUSessionOptions(mOptions);
        subscriber.addObserver(new SFUSessionSubscriberObserver(this, message,remoteId, subscriber));
        // The containsKey check above already returns for existing keys.
        if(subscribers.containsKey(remoteId)) {
            if(subscribers.get(remoteId) != null) {
                subscribers.get(remoteId).close();
            }

            subscribers.remove(remoteId);
        }

        // The subscriber is stored only after it is fully configured.
        subscribers.put(remoteId, subscriber);
    }

    /**
     * 将错误通过路由上报
     * @param observerRouter 错误类型
     */
    final void observerError(Errors observerRouter) {
        // Errors raised before setRouter are only dropped, with no log.
        if (mRouter != null) {
            LogUtil.e(TAG, "Session observer error :" + observerRouter.message +
                    " and error code is " + observerRouter.getNum());

            mRouter.observerError(observerRouter, Enums.SessionTypeToString(sessionType));
        }
    }

    /**
     * 取消订阅
     * @param remoteId 用户ID
     */
    public void unsubscribe(String remoteId) {
        JSONObject message = new JSONObject();
        LogUtil.d(TAG, "unsubscribe user id:[" + remoteId + "]");
        try {
            // The request names the remote user as "feed" and gives the reason "normal".
            message.put("feed", remoteId);
            message.put("reason", "normal");
            sendMsg2Router("unsubscribe", message);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * 通过附属信息中的event参数来区分和处理不同的事件逻辑
     *
     * @param parsedMsg 消息内容
     * @param event 事件类型
     * @param remoteId 远端用户ID
     */
    void parseMsg(JSONObject parsedMsg, String event, String remoteId) {
        // A missing event is reported as E402 and the message is dropped.
        if(event == null) {
            observerError(Errors.E402);
            return;
        }
        // Any event other than subscribe is treated as an unsubscribe for remoteId. Like every
        // other message it is handled on the player's executor, where subscribers are set up.
        mLivePlayer.getExecutor().execute(() -> {
            if ("subscribe".equals(event)) {
                handleMessageSubAnswer(parsedMsg, remoteId);
            } else {
                handleMessageUnSubscribed(remoteId);
            }
        });
    }

    /**
     * A null method is reported as E402. Unknown method names still go on, mapped to the error
     * type.
     */
    public void parseMsg(JSONObject message, String method) {
        if(method == null) {
            observerError(Errors.E402);
            return;
        }

        processMessages(message, toJRPCType(method));
    }

    private void processMessages(JSONObject message, JsonRpcMessageType type) {
        // Messages are dropped while the player is missing or disposing, or once this session is
        // disposed.
        if(mLivePlayer == null || mLivePlayer.isDisposing()) {
            LogUtil.e(TAG, "---=== ["+ sessionType +"] LivePlayer is null pointer or is disposing, discard all messages");
            return;
        }

        if (mSessionState == Configs.SFUSessionState.DISPOSED) {
            LogUtil.e(TAG, "---=== [" + sessionType + "]  is disposing, discard all messages");
            return;

        }

        // Any message with a top-level "error" is handled as an error, whatever its method name.
        if (message.has("error")) {
            type = JsonRpcMessageType.JSONRPC_MSG_ERROR;
        }

        // 消息投递到主线程处理
        mLivePlayer.getMainHandler().post(new SFUSessionMessageTask(this, type, message));
    }

    void setRouter(JRPCRouter router) {
        mRouter = router;
    }

    void setSessionID(String sessionID) {
        sessionId = sessionID;
    }

    void setMediaServerAddress(String addr) {
        mMediaServersAddress = addr;
    }

    /**
     * Acts only when the config marks the connection as failed and a subscriber for that id still
     * exists; the subscriber then retries with the same id.
     */
    final void reSubscribe(SFUSessionAutoPlayConfig context) {
        if (context.isConnectionFailed()) {
            String resubscribeID = context.getLocalSubscriberID();
            Subscriber subscriber = subscribers.get(resubscribeID);
            if(subscriber != null) {
                subscriber.reSubscribe(resubscribeID);
            }
        }
    }

    private void removeSubscriber(String remoteUserId) {
        // The entry is always removed from the map, but it is closed only while the player exists
        // and is not disposing.
        Subscriber toBeRemove = subscribers.get(remoteUserId);
        subscribers.remove(remoteUserId);

        if(mLivePlayer != null) {
            LogUtil.i(TAG, "---=== " + Util.getThreadInfo() + ", removeSubscriber: " + remoteUserId + ", session:" + sessionType + ", disposing?" + mLivePlayer.isDisposing());
        }

        if (toBeRemove != null) {
            if(mLivePlayer != null && !mLivePlayer.isDisposing())
                toBeRemove.close();
        }
    }

    public void updatePublisherBitrateRange() {
        if (mPublisher != null) {
            mPublisher.updateBitrateRange();
        }
    }

    /**
     * Without a router this is a no-op. The session type string goes with each message so the
     * router can tell sessions apart.
     */
    final void sendMsg2Router(String method, JSONObject msg) {
        if(mRouter != null) {
            mRouter.sendMsg(method, msg, Enums.SessionTypeToString(sessionType));
        }
    }

    public void setAutoPlayConfig(String userId, VideoPlayer player) {
        // A null player is ignored. An existing config only gets its player replaced, so its
        // resubscribe and failure flags are kept.
        if(player == null) { return; }
        SFUSessionAutoPlayConfig tmp = mAutoPlayGroup.get(userId);
        if (tmp != null) {
            tmp.setVideoPlayer(player);
        } else {
            mAutoPlayGroup.put(userId, new SFUSessionAutoPlayConfig(player, userId));
        }
    }

    /**
     * Does a linear search over the listed types. For example, "mediaChanged" gives
     * JSONRPC_MSG_MEDIA_CHANGED, while an unknown or differently cased name such as "Join" falls
     * back to JSONRPC_MSG_ERROR.
     */
    private JsonRpcMessageType toJRPCType(String method) {
        JsonRpcMessageType[] enums = new JsonRpcMessageType[]{
                JsonRpcMessageType.JSONRPC_MSG_JOINED,
                JsonRpcMessageType.JSONRPC_MSG_GET_SERVERS,
                JsonRpcMessageType.JSONRPC_MSG_SUB_ANSWER,
                JsonRpcMessageType.JSONRPC_MSG_MEDIA_CHANGED,
                JsonRpcMessageType.JSONRPC_MSG_PUB_ANSWER,
                JsonRpcMessageType.JSONRPC_MSG_UNSUBSCRIBED,
                JsonRpcMessageType.JSONRPC_MSG_UNPUBLISHED,
                JsonRpcMessageType.JSONRPC_MSG_SICE,
                JsonRpcMessageType.JSONRPC_MSG_PUB_READY,
                JsonRpcMessageType.JSONRPC_MSG_AREAS,
                JsonRpcMessageType.JSONRPC_MSG_PICE,
                JsonRpcMessageType.JSONRPC_MSG_ERROR,
        };

        for (JsonRpcMessageType e : enums) {
            if (e.val.equals(method)) {
                return e;
            }
        }

        return JsonRpcMessageType.JSONRPC_MSG_ERROR;
    }

    public void setSessionType(Enums.BJYSessionType sessionType) {
        // A null type is ignored, so the session keeps its previous type.
        if (sessionType != null) {
            this.sessionType = sessionType;
        }
    }
}
