package com.norvera.hercule;

import android.animation.Animator;
import android.view.View;

/**
 * Once its animation ends, collapses hintOverlay (GONE). A cancel of the running animation ends
 * it too.
 */
class HideHintOverlayListener implements Animator.AnimatorListener{
    final MainActivity activity;

    HideHintOverlayListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {activity.hintOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
