/*
 * Handles the two choices of the exit dialog: leave the room, or end the class and go on to the
 * experience report. Both paths first set the activity's isEnterExpReport flag. If allowed and the
 * class is running, they ask the room to end the class and clear video windows using the first
 * entry of the stored player-view list. Both then dismiss the dialog, and only onExit also
 * finishes the activity.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.dialog.ExitDialog;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;

import java.util.List;

class ExitDialogListener implements ExitDialog.OnExitListener {
    final GroupClassActivity activity;

    ExitDialogListener(GroupClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExit() {
        activity.isEnterExpReport = false;
        // Only a teacher ends the class on a plain exit; other roles just leave.
        if (activity.router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher && activity.router.getLiveRoom().isClassStarted()) {
            activity.router.getLiveRoom().requestClassEnd();
            // Unchecked cast of whatever was stored under AllPlayerViewList; a null or empty list
            // skips the window clearing.
            List<LPPlayerViewUpdateModel.PlayerPosition> positionList = (List<LPPlayerViewUpdateModel.PlayerPosition>) activity.router.getObjectByKey(EventKey.AllPlayerViewList);
            if (positionList != null && !positionList.isEmpty()) {
                activity.clearAllVideoWindow(positionList.get(0).id, positionList.get(0).mediaId);
            }
        }
        activity.exitDialog.dismiss();
        activity.finish();
    }

    @Override
    public void onExitExp() {
        activity.isEnterExpReport = true;
        // The permission test here is enableClassStart() rather than the teacher-type check used
        // in onExit.
        if (activity.enableClassStart() && activity.router.getLiveRoom().isClassStarted()) {
            activity.router.getLiveRoom().requestClassEnd();
            List<LPPlayerViewUpdateModel.PlayerPosition> positionList = (List<LPPlayerViewUpdateModel.PlayerPosition>) activity.router.getObjectByKey(EventKey.AllPlayerViewList);
            if (positionList != null && !positionList.isEmpty()) {
                activity.clearAllVideoWindow(positionList.get(0).id, positionList.get(0).mediaId);
            }
        }
        // Unlike onExit, the activity stays open.
        activity.exitDialog.dismiss();
    }
}
