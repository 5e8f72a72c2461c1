/*
 * A read-only view of an announcement that exposes only its content text.
 */
package com.baijiayun.livecore.models.imodels;

public interface IAnnouncementModel {
    String getContent();
}
