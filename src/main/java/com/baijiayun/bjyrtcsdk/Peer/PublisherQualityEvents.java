/*
 * Forwards stream freeze events from the quality monitor to the publisher's observer as a publish
 * freeze for that user.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Stream.StreamQualityEvents;

class PublisherQualityEvents implements StreamQualityEvents {
  final Publisher publisher;

  PublisherQualityEvents(Publisher publisher) {
    this.publisher = publisher;
  }

  @Override
  public void onVideoFreeze(String streamId, String userId) {
    if (publisher.mObserver != null)
      publisher.mObserver.onPublishFreeze(userId, true);
  }

  /**
   * Media changes and switch counts are ignored for publishers.
   */
  @Override
  public void onMediaChanged(boolean audio, boolean video) {

  }

  @Override
  public void onSetSwitchCount(int count, String streamId) {

  }
}
