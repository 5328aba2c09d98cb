package com.norvera.hercule;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Same dismissal as DismissOnClickListener, but it hides the target with a circular reveal that
 * shrinks from radius down to 0 around (centerX, centerY).
 */
class CircularRevealClickListener implements View.OnClickListener {

    final MainActivity activity;
    final ObjectAnimator textBlink, ringTurn, overlayDim;
    final ValueAnimator colorAnimator;
    final float radius;
    final int centerX, centerY;
    final View target;

    CircularRevealClickListener(MainActivity activity, ObjectAnimator textBlink, ObjectAnimator ringTurn, ObjectAnimator overlayDim, ValueAnimator colorAnimator, View target, int centerX, int centerY, float radius){
        this.activity = activity;
        this.textBlink = textBlink;
        this.ringTurn = ringTurn;
        this.overlayDim = overlayDim;
        this.colorAnimator = colorAnimator;
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    @Override
    public void onClick(View v) {
        textBlink.cancel();
        activity.pulseAnimator.cancel();
        ringTurn.cancel();
        overlayDim.cancel();
        colorAnimator.cancel();
        // Removing the listeners stops RestartPulseListener from restarting the pulse after the
        // cancel.
        activity.pulseAnimator.removeAllListeners();
        activity.appSettings.setHintDismissed(true);

        // createCircularReveal needs API 21 or later, and the target must be attached.
        Animator animator = ViewAnimationUtils.createCircularReveal(target, centerX, centerY, radius, 0.0f);
        animator.setDuration(150L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends INVISIBLE, so the layout space is kept. A cancelled reveal leaves the
                // target visible.
                target.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
}
