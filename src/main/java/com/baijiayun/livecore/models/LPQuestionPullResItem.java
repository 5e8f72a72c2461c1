/*
 * An item that holds text content and the LPUserModel it came from.
 */
package com.baijiayun.livecore.models;

public class LPQuestionPullResItem {
    public String content;
    public LPUserModel from;
}
