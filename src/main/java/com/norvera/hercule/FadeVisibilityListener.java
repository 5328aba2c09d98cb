package com.norvera.hercule;

import android.animation.Animator;
import android.view.View;

/**
 * Makes the view visible while its animation runs and then INVISIBLE at the end. The view keeps
 * its layout space, unlike GONE.
 */
class FadeVisibilityListener implements Animator.AnimatorListener {
    final MainActivity activity;
    final View view;

    FadeVisibilityListener(MainActivity activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Set at start so that a view which was hidden can be seen fading.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
