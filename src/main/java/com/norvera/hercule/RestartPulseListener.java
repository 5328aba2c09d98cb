package com.norvera.hercule;

import android.animation.Animator;
import android.view.View;

/**
 * Each time the pulse ends, schedules a restart one second later, so the pulse keeps looping until
 * its listeners are removed.
 */
class RestartPulseListener implements Animator.AnimatorListener{
    final MainActivity activity;
    final View view;

    RestartPulseListener(MainActivity activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The delay needs a view to post through, so with no view the pulse stops. A restart
        // already posted can still run after a dismissal's cancel.
        if (view != null) view.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.pulseAnimator.start();
            }
        }, 1000L);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
