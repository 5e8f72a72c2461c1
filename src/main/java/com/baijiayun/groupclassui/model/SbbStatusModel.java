package com.baijiayun.groupclassui.model;

import com.baijiayun.livecore.models.imodels.IUserModel;

/** A student's state on the small blackboard, as the teacher sees it. */
public class SbbStatusModel {
    public enum SbbStatus {
        /** Not committed yet. */
        NORMAL,
        /** Committed, not opened by the teacher yet. */
        COMMIT,
        /** Committed and opened by the teacher. */
        READ
    }

    /**
     * Every student starts as NORMAL until a commit is seen.
     */
    public SbbStatus sbbStatus = SbbStatus.NORMAL;
    /**
     * Public and mutable, so holders can change it directly.
     */
    public IUserModel user;

    public SbbStatusModel(IUserModel user) {
        this.user = user;
    }
}
