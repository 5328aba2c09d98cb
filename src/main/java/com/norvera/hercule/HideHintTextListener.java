package com.norvera.hercule;

import android.animation.Animator;
import android.view.View;

/**
 * Once its animation ends, collapses hintText (GONE) so it takes no layout space. The animation
 * repeats until the hint's tap cancels it, and a cancel ends it.
 */
class HideHintTextListener implements Animator.AnimatorListener{

    final MainActivity activity;

    HideHintTextListener(MainActivity activity) {this.activity = activity;}

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Also runs after a cancel of the running animation.
        activity.hintText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
