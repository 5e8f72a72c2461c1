/*
 * Turns each callback of the publisher's file data channel into a verbose log line under the
 * publisher's tag, reading the channel's state back through the publisher's fileChannel field.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.webrtc.DataChannel;

/**
 * Logs the events of the publisher's file data channel.
 */
class FileChannelObserver implements DataChannel.Observer {
    final Publisher publisher;

    FileChannelObserver(Publisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
        LogUtil.v("bjyrtc-BJYRTCPublisher", "File channel buffered amount changed from " + previousAmount);
    }

    @Override
    public void onStateChange() {
        // fileChannel may already be null when a state change arrives, so null is logged instead
        // of calling state() on it.
        LogUtil.v("bjyrtc-BJYRTCPublisher", "File channel state: " + (publisher.fileChannel == null ? null : publisher.fileChannel.state()));
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        LogUtil.v("bjyrtc-BJYRTCPublisher", "File channel message of " + buffer.data.remaining() + " bytes");
    }
}
