/*
 * Gives Gson the full generic type LinkedList<BreakPointMemoryModel>, so that saved break-point
 * JSON is read back as model objects.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.bean.BreakPointMemoryModel;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

class BreakPointListType extends TypeToken<LinkedList<BreakPointMemoryModel>> {
    final BreakPointMemoryStore store;

    BreakPointListType(BreakPointMemoryStore store) {
        this.store = store;
    }
}
