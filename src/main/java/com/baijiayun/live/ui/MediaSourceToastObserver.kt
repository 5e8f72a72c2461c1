/*
 * Turns a (media source, opened) pair into a message on the single activity. The message starts
 * with the teacher role string and then says whether the auxiliary camera or screen sharing was
 * turned on or off.
 */
package com.baijiayun.live.ui

import androidx.lifecycle.Observer
import com.baijiayun.livecore.context.LPConstants

class MediaSourceToastObserver(val activity: LiveRoomSingleActivity) : Observer<Pair<LPConstants.MediaSourceType, Boolean>> {
    override fun onChanged(t: Pair<LPConstants.MediaSourceType, Boolean>?) {
        t?.let {
            // Only ExtCamera counts as the auxiliary camera, and every other source type gets the
            // screen-sharing text.
            if (it.first == LPConstants.MediaSourceType.ExtCamera) {
                // The second element picks the verb: true means opened, false means closed.
                if (it.second) {
                    activity.showMessage(activity.getString(R.string.lp_override_role_teacher) + "打开了辅助摄像头")
                } else {
                    activity.showMessage(activity.getString(R.string.lp_override_role_teacher) + "关闭了辅助摄像头")
                }
            } else {
                if (it.second)
                    activity.showMessage(activity.getString(R.string.lp_override_role_teacher) + "打开了屏幕分享")
                else
                    activity.showMessage(activity.getString(R.string.lp_override_role_teacher) + "关闭了屏幕分享")
            }
        }
    }

}
