package com.norvera.hercule;

import android.view.View;

/**
 * Sends a click straight to the activity's startRun.
 */
class RunClickListener implements View.OnClickListener {
    final MainActivity activity;

    RunClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startRun();
    }

}
