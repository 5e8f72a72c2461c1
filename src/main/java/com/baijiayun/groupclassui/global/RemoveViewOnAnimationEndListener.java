/*
 * Animator callback that detaches a given text view from the activity's clContainer once its
 * animation ends, so an animated message removes itself.
 */
package com.baijiayun.groupclassui.global;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

class RemoveViewOnAnimationEndListener extends AnimatorListenerAdapter {
    final GroupClassActivity activity;
    final TextView view;

    RemoveViewOnAnimationEndListener(GroupClassActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.clContainer.removeView(view);
    }
}
