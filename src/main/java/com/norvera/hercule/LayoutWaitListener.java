package com.norvera.hercule;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for a layout pass in which R.id.menu_item exists, calls onLayoutReady with it once, and
 * then unregisters itself.
 */
class LayoutWaitListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final MainActivity activity;
    final ViewTreeObserver observer;

    LayoutWaitListener(MainActivity activity, ViewTreeObserver observer){
        this.activity = activity;
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        View view = activity.findViewById(R.id.menu_item);
        // Until the view appears, the listener stays registered and checks again on every layout
        // pass.
        if (view != null) {
            activity.onLayoutReady(view);
            // A ViewTreeObserver that has gone stale can no longer remove listeners. In that case
            // it falls back to the decor view's current observer.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(this);
            } else {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
