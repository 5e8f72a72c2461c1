/*
 * Stateless predicate that keeps only users whose type is exactly Teacher and rejects every other
 * user type.
 */
package com.baijiayun.live.ui

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IUserModel
import io.reactivex.functions.Predicate

object TeacherUserFilter : Predicate<IUserModel> {
    override fun test(it: IUserModel): Boolean {
        return it.type == LPConstants.LPUserType.Teacher
    }

}
