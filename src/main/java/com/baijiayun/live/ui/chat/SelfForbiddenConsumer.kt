/*
 * Copies each forbidden-state update for the current user into the view model's isSelfForbidden
 * flag.
 */
package com.baijiayun.live.ui.chat

import io.reactivex.functions.Consumer

internal class SelfForbiddenConsumer(private val viewModel: ChatViewModel) : Consumer<Boolean> {
    override fun accept(isForbidden: Boolean) {
        viewModel.isSelfForbidden = isForbidden
    }
}
