package com.norvera.hercule;

import android.animation.Animator;
import android.view.View;

/**
 * Once its animation ends, collapses firstPanel (GONE) so it takes no layout space. A cancelled
 * animation leaves the panel visible.
 */
class HideFirstViewListener implements Animator.AnimatorListener{

    final MainActivity activity;

    HideFirstViewListener(MainActivity activity) {this.activity = activity;}

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Runs only on a normal end, never on cancel.
        activity.firstPanel.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
