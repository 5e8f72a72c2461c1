package com.baijiayun.livecore.ppt.photoview;

import android.view.MotionEvent;

class PointerHelper {
    /** The index of the pointer a POINTER_DOWN or POINTER_UP action is about. */
    static int getPointerIndex(int action) {
        // Same result as getActionIndex, taken from the raw action int.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
