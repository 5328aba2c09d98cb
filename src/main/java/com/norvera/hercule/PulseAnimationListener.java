package com.norvera.hercule;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Starts a secondary animation along with the pulse, and on every other repeat also starts the
 * three repeat animators.
 */
class PulseAnimationListener implements Animator.AnimatorListener{
    /**
     * Only touched from animator callbacks, so it needs no synchronization.
     */
    private int repeatCount = 0;
    final ObjectAnimator
            startAnimator,
            firstRepeatAnimator,
            secondRepeatAnimator;
    final ValueAnimator repeatValueAnimator;
    final MainActivity activity;

    PulseAnimationListener(MainActivity activity, ObjectAnimator startAnimator, ObjectAnimator firstRepeatAnimator, ObjectAnimator secondRepeatAnimator, ValueAnimator repeatValueAnimator){
        this.activity = activity;
        this.startAnimator = startAnimator;
        this.firstRepeatAnimator = firstRepeatAnimator;
        this.secondRepeatAnimator = secondRepeatAnimator;
        this.repeatValueAnimator = repeatValueAnimator;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        startAnimator.start();
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Fires on repeats 0, 2, 4 and so on. The count increases afterward, so the first repeat
        // triggers.
        if (repeatCount % 2 == 0) {
            firstRepeatAnimator.start();
            secondRepeatAnimator.start();
            repeatValueAnimator.start();
        }
        repeatCount++;
    }
}
