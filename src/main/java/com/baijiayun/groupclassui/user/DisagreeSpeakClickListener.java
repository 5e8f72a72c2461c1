/*
 * Click handler for a hands-up row: it declines that row's speak request by passing the user's id
 * to the fragment reached through the row's adapter.
 */
package com.baijiayun.groupclassui.user;

import android.view.View;

import com.baijiayun.livecore.models.imodels.IUserModel;

class DisagreeSpeakClickListener implements View.OnClickListener {

    final HandsUpUserListFragment.HandsUpUserAdapter adapter;
    final IUserModel userModel;

    DisagreeSpeakClickListener(HandsUpUserListFragment.HandsUpUserAdapter adapter, IUserModel userModel) {
        this.adapter = adapter;
        this.userModel = userModel;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.disagreeSpeakApply(userModel.getUserId());
    }
}
