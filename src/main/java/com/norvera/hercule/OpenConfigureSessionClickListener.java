package com.norvera.hercule;

import android.content.Intent;
import android.view.View;

/**
 * Opens ConfigureSessionActivity for one session. The result comes back to the activity with
 * request code 0.
 */
class OpenConfigureSessionClickListener implements View.OnClickListener{

    final MainActivity activity;
    /**
     * A boxed Long, so it may be null. In that case the "_id" extra holds a null Serializable
     * rather than a long.
     */
    final Long id;
    OpenConfigureSessionClickListener(MainActivity activity, Long id){
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {

        // hostActivity must be set before the click happens, or building the intent fails.
        Intent intent = new Intent(activity.hostActivity, ConfigureSessionActivity.class);
        intent.putExtra("_id", id);
        activity.startActivityForResult(intent, 0);
    }
}
