/*
 * Reports publish failure E20004 when run, unless the publisher has reached the published,
 * unpublished or unpublishing state by then.
 */
package com.baijiayun.bjyrtcsdk.Peer;

import com.baijiayun.bjyrtcsdk.Common.Errors;

class PublishStateChecker implements Runnable {
  final Publisher publisher;

  PublishStateChecker(Publisher publisher) {
    this.publisher = publisher;
  }

  @Override
  public void run() {
    if (publisher.mPubState != Publisher.PUBLISH_STATE.PUBLISHED && publisher.mPubState != Publisher.PUBLISH_STATE.UNPUBLISHED && publisher.mPubState != Publisher.PUBLISH_STATE.UNPUBLISHING) { //发布失败
      publisher.reportError(Errors.E20004);
    }
  }
}
