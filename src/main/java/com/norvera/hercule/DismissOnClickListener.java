package com.norvera.hercule;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Handles a tap that dismisses the hint. It stops all pulse animations, records the dismissal,
 * bounces the run button and fades the target out.
 */
class DismissOnClickListener implements View.OnClickListener{

    final MainActivity activity;
    final ValueAnimator colorAnimator;
    final ObjectAnimator textBlink, ringTurn, overlayDim;
    final View target;

    DismissOnClickListener(MainActivity activity, ObjectAnimator textBlink, ObjectAnimator ringTurn, ObjectAnimator overlayDim, ValueAnimator colorAnimator, View target){
        this.activity = activity;
        this.textBlink = textBlink;
        this.ringTurn = ringTurn;
        this.overlayDim = overlayDim;
        this.colorAnimator = colorAnimator;
        this.target = target;
    }
    @Override
    public void onClick(View v) {
        textBlink.cancel();
        // removeAllListeners follows, so that RestartPulseListener cannot schedule the pulse again
        // after this cancel.
        activity.pulseAnimator.cancel();
        ringTurn.cancel();
        overlayDim.cancel();
        colorAnimator.cancel();
        activity.pulseAnimator.removeAllListeners();
        // Saves the dismissal so the hint is not shown again.
        activity.appSettings.setHintDismissed(true);
        final View button = activity.findViewById(R.id.button_run);
        // The run button may be missing from the current layout, so it is checked before use.
        if (button != null) {
            button.animate()
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setDuration(150L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The button scales up to 1.2 over 150 ms and then snaps back to 1.0.
                            // It is a one-shot bounce, not a round trip.
                            button.setScaleX(1.0f);
                            button.setScaleY(1.0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
        target.animate().alpha(0.0f).setDuration(150L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once invisible, alpha goes back to 1 so the view is fully opaque if it is shown
                // again.
                target.setVisibility(View.INVISIBLE);
                target.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
                }
    }
