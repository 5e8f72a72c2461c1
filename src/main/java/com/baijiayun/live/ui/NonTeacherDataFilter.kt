/*
 * RxJava predicate that passes a model only if the local user is neither a teacher or assistant
 * nor a group teacher or assistant, and the model has data.
 */
package com.baijiayun.live.ui

import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.livecore.models.LPJsonModel
import io.reactivex.functions.Predicate

class NonTeacherDataFilter(val routerViewModel: RouterViewModel) : Predicate<LPJsonModel> {
    override fun test(it: LPJsonModel): Boolean {
        return (!routerViewModel.liveRoom.isTeacherOrAssistant
                && !routerViewModel.liveRoom.isGroupTeacherOrAssistant)
                && it.data != null
    }

}
