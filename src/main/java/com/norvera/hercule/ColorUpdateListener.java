package com.norvera.hercule;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

/**
 * Applies each animated frame value to the drawable's fill color. The animator must produce
 * Integer values, such as an ARGB evaluator does, or the cast fails.
 */
class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
    final MainActivity activity;
    final GradientDrawable drawable;
    ColorUpdateListener(MainActivity activity, GradientDrawable drawable){
        this.activity = activity;
        this.drawable = drawable;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        drawable.setColor((int) animation.getAnimatedValue());
    }
}
