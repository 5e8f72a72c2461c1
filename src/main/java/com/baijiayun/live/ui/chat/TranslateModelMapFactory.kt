/*
 * Returns a new, empty ConcurrentHashMap of translation models on each invocation, so it can be
 * passed as a function value.
 */
package com.baijiayun.live.ui.chat

import com.baijiayun.livecore.models.LPMessageTranslateModel
import java.util.concurrent.ConcurrentHashMap

internal object TranslateModelMapFactory : () -> ConcurrentHashMap<String, LPMessageTranslateModel> {
    override fun invoke() = ConcurrentHashMap<String, LPMessageTranslateModel>()
}
