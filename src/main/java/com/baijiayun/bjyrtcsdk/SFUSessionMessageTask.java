/*
 * Routes one received JSON-RPC message to the matching SFUSession handler. run logs on the calling
 * thread, then posts the dispatch to the player's executor, so every handler runs there rather
 * than on the thread that delivered the message. The message object is passed through unchanged.
 */
package com.baijiayun.bjyrtcsdk;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.Util.Util;

import org.json.JSONObject;

/**
 * Dispatches a JSON-RPC message to the SFUSession handlers on the player's executor
 */
class SFUSessionMessageTask implements Runnable {
    final SFUSession session;
    final SFUSession.JsonRpcMessageType messageType;
    final JSONObject message;

    SFUSessionMessageTask(SFUSession session, SFUSession.JsonRpcMessageType messageType, JSONObject message) {
        this.session = session;
        this.messageType = messageType;
        this.message = message;
    }

    @Override
    public void run() {
        LogUtil.v("bjyrtc-SFUSession", Util.getThreadInfo() + " SFUSession[" + session.sessionType +
                "] processMessages: " + messageType);
        // The switch runs later on the executor, so handlers see the session state as it is at
        // that time, not as it was at receipt.
        session.mLivePlayer.getExecutor().execute(() -> {
            switch (messageType) {
                case JSONRPC_MSG_PUB_READY:
                    session.handleMessagePubReady(message);
                    break;

                case JSONRPC_MSG_PUB_ANSWER:
                    session.handleMessagePubAnswer(message);
                    break;

                case JSONRPC_MSG_JOINED:
                    session.handleMessageJoined(message);
                    break;

                case JSONRPC_MSG_UNPUBLISHED:
                    session.handleMessageUnPublished(message);
                    break;

                case JSONRPC_MSG_MEDIA_CHANGED:
                    session.handleMessageMediaChanged(message);
                    break;

                // Areas messages are dropped here, so they do not fall into the default error
                // handler.
                case JSONRPC_MSG_AREAS:
                    break;

                // Any type not listed above goes to handleMessageError.
                default:
                    session.handleMessageError(message);
                    break;
            }
        });
    }


}
