/*
 * Wraps a chat string in a JSON object typed "message" and sends it as UTF-8 text over the peer's
 * data channel, if that channel is open.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.Errors;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

class SendMessageTask implements Runnable {
  final Peer peer;
  final String content;

  SendMessageTask(Peer peer, String content) {
    this.peer = peer;
    this.content = content;
  }

  @Override
  public void run() {
    JSONObject json = new JSONObject();
    try {
      json.put("type", "message");
      json.put("content", content);
      // The message is dropped without error when the channel is absent or not OPEN; callers get
      // no indication it was not delivered.
      if (peer.dataChannel != null && peer.dataChannel.state() == DataChannel.State.OPEN) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(json.toString().getBytes(Charset.forName("UTF-8")));
        DataChannel.Buffer buffer = new DataChannel.Buffer(byteBuffer, false);
        peer.dataChannel.send(buffer);
      }
    } catch (JSONException e) {
      // Only JSON construction failures are reported, as E50000.
      peer.reportError(Errors.E50000);
    }
  }
}
