/*
 * RxJava predicate that passes a room debug model only when it has a data payload whose
 * command_type entry is not JSON null.
 */
package com.baijiayun.live.ui

import com.baijiayun.live.ui.utils.JsonObjectUtil
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel
import io.reactivex.functions.Predicate

object DebugModelCommandFilter : Predicate<LPResRoomDebugModel> {
    override fun test(it: LPResRoomDebugModel): Boolean {
        // The && short-circuits, so isJsonNull is never called with a null payload.
        return it.data != null && !JsonObjectUtil.isJsonNull(it.data, "command_type")
    }

}
