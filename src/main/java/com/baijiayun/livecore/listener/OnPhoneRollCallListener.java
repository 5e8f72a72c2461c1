/*
 * A marker interface that declares no methods, so implementing it requires nothing.
 */
package com.baijiayun.livecore.listener;

public interface OnPhoneRollCallListener {
}
