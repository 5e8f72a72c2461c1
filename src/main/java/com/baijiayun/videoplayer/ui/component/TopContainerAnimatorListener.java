package com.baijiayun.videoplayer.ui.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/*
 *  顶部容器动画监听器
 * */
class TopContainerAnimatorListener extends AnimatorListenerAdapter {
    final ControllerComponent controller;
    final boolean visible;

    TopContainerAnimatorListener(ControllerComponent controllerComponent, boolean visible) {
        this.controller = controllerComponent;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // The top container is set GONE only after a hide animation ends, so the animation stays
        // visible while it runs.
        if (!visible) {
            controller.mTopContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        // Shown when the show animation starts so the animation can be seen from its first frame.
        if (visible) {
            controller.mTopContainer.setVisibility(View.VISIBLE);
        }
    }
}
