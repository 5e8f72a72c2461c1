package com.baijiayun.groupclassui.user;

import android.content.Context;

import com.baijiayun.livecore.models.imodels.IUserModel;

/** What a user row's buttons ask of the list that shows it. */
public interface IUserContract {
    void forbidChat(IUserModel userModel);

    void unForbidChat(IUserModel userModel);

    /**
     * Takes an id and a name rather than a model.
     */
    void kickUserOut(String userId, String name);

    /**
     * A true up puts the user on a seat; false takes them off it.
     */
    void upOrDownSeatContainer(IUserModel userModel, boolean up);

    Context getContext();
}
