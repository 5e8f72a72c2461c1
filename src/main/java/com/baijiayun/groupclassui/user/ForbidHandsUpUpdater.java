/*
 * Runnable that applies a forbid-hands-up setting to the hands-up fragment. It records the flag on
 * the fragment and shows either the request list or the forbidden notice. It also relabels and
 * recolors the toggle button to offer the opposite action. As it touches views, it must run on the
 * UI thread.
 */
package com.baijiayun.groupclassui.user;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.baijiayun.groupclassui.R;

class ForbidHandsUpUpdater implements Runnable {

    final HandsUpUserListFragment fragment;
    final boolean forbidHandsUp;
    final Drawable handsUpIcon;

    ForbidHandsUpUpdater(HandsUpUserListFragment fragment, boolean forbidHandsUp, Drawable handsUpIcon) {
        this.fragment = fragment;
        this.forbidHandsUp = forbidHandsUp;
        this.handsUpIcon = handsUpIcon;
    }

    @Override
    public void run() {
        fragment.isForbidHandUp = forbidHandsUp;
        if (forbidHandsUp) {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.showForbidHandsUp.setVisibility(View.VISIBLE);
            fragment.btnForbidHandsUp.setText(fragment.getString(R.string.interactive_class_un_forbid_hands_up));
            fragment.btnForbidHandsUp.setTextColor(fragment.getResources().getColor(R.color.interactive_class_toolbar_seekbar_bg));
        } else {
            fragment.showForbidHandsUp.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.btnForbidHandsUp.setText(fragment.getString(R.string.interactive_class_forbid_hands_up));
            fragment.btnForbidHandsUp.setTextColor(fragment.getResources().getColor(R.color.interactive_class_red));
        }
        // setCompoundDrawables draws only within bounds set beforehand, so the icon is first sized
        // to its minimum dimensions; a null icon leaves the button's current drawable as it is.
        if (handsUpIcon != null) {
            handsUpIcon.setBounds(0, 0, handsUpIcon.getMinimumWidth(), handsUpIcon.getMinimumHeight());
            fragment.btnForbidHandsUp.setCompoundDrawables(handsUpIcon, null, null, null);
        }
    }
}
