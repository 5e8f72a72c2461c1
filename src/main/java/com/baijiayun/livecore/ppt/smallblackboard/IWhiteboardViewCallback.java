package com.baijiayun.livecore.ppt.smallblackboard;

/**
 * The adapter itself calls this only for position 0, when the first layers arrive.
 */
public interface IWhiteboardViewCallback {
    /** The small blackboard shows its page at position, the one of this layer. */
    void onPageChange(int position, String layer);
}
