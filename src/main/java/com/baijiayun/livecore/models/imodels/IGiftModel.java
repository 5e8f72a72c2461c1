/*
 * A marker interface that declares no methods for implementers to provide.
 */
package com.baijiayun.livecore.models.imodels;

public interface IGiftModel {
}
