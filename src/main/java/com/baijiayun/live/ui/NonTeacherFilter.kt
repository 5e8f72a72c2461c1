/*
 * Applies the same role check as NonTeacherDataFilter, but passes models whatever their data.
 */
package com.baijiayun.live.ui

import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.livecore.models.LPJsonModel
import io.reactivex.functions.Predicate

class NonTeacherFilter(val routerViewModel: RouterViewModel) : Predicate<LPJsonModel> {
    override fun test(it: LPJsonModel): Boolean {
        // The role is read again on every test, so a role change affects the next emission.
        return (!routerViewModel.liveRoom.isTeacherOrAssistant
                && !routerViewModel.liveRoom.isGroupTeacherOrAssistant)
    }
}
