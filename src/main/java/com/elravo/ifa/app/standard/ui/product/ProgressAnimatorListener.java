package com.elravo.ifa.app.standard.ui.product;

import android.animation.Animator;

/**
 * 进度环动画的监听，动画结束后释放ProductListFragment持有的动画
 */
class ProgressAnimatorListener implements Animator.AnimatorListener {

    private final ProductListFragment fragment;

    ProgressAnimatorListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
