/*
 * Sends a file announcement as a JSON text message over the publisher's data channel. The message
 * has type "file" and carries the file's type, name and size. It is sent only when the channel
 * exists and is open.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.Errors;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

class SendFileInfoTask implements Runnable {
  final Publisher publisher;
  final String fileType;
  final String fileName;
  /**
   * The size is held as a double and serialised as a JSON number.
   */
  final double fileSize;

  SendFileInfoTask(Publisher publisher, String fileType, String fileName, double fileSize) {
    this.publisher = publisher;
    this.fileType = fileType;
    this.fileName = fileName;
    this.fileSize = fileSize;
  }

  @Override
  public void run() {
    JSONObject jmsg = new JSONObject();
    JSONObject jfile = new JSONObject();
    try {
      jmsg.put("type", "file");
      jfile.put("type", fileType);
      jfile.put("name", fileName);
      jfile.put("size", fileSize);
      jmsg.put("file", jfile);
      Log.v("bjyrtc-BJYRTCPublisher", jmsg.toString());
      // If the channel is missing or not yet open, the announcement is silently dropped, with no
      // queueing or error.
      if (publisher.dataChannel != null && publisher.dataChannel.state() == DataChannel.State.OPEN) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(jmsg.toString().getBytes(Charset.forName("UTF-8")));
        // Passing false marks the buffer as a text frame, so the receiver sees a UTF-8 JSON
        // string.
        DataChannel.Buffer buffer = new DataChannel.Buffer(byteBuffer, false);
        publisher.dataChannel.send(buffer);
      }
    } catch (JSONException e) {
      // Only a JSON build failure reaches the error path. A send over the open channel is not
      // checked.
      publisher.reportError(Errors.E50000);
    }

  }
}
