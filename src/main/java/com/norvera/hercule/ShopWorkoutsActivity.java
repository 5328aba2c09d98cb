/*
 * Shows a screen of eight workout-program cards, each opening a fixed shop address. onCreate sends
 * one analytics visit event, then registers the activity as the click listener on every card so
 * onClick can map the clicked id to its URL; unlike the e-book screen, no per-link event is sent.
 * openUrl hands the address to any app able to view it and reports failure in a snackbar anchored
 * on the scroll view.
 */
package com.norvera.hercule;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import app.base.BaseActivity;
import com.norvera.hercule.tools.HerculeApplication;

public class ShopWorkoutsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Snackbar anchor, bound in onCreate before any card listener is registered.
     */
    private ScrollView scrollView;
    /**
     * Null when the application supplies no tracker; only the visit event uses it.
     */
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_workouts);

        // Define toolbar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.title_activity_workout_programs);

        // Get tracker.
        tracker = ((HerculeApplication) getApplication()).getTracker();
        // Sent on each onCreate, so recreating the activity records the visit again.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Shop").setAction("Workouts")
                    .build());
        }

        // Define views
        scrollView = (ScrollView) findViewById(R.id.activity_shop_workouts_scroll_view);
        // The eight registrations here must match the eight cases in onClick; a card without a
        // case would accept clicks and do nothing.
        findViewById(R.id.activity_shop_workouts_challenge_200_pushups_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_workouts_challenge_200_squats_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_workouts_challenge_pull_ups_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_workouts_challenge_abs_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_workouts_challenge_pack_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_workouts_full_body_bodyweight_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_workouts_gain_muscles_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_workouts_lose_fat_card_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed leave the switch without any action.
        switch (v.getId()) {
            case R.id.activity_shop_workouts_challenge_200_pushups_card_view:
                openUrl("https://gum.co/zjzFd");
                break;
            case R.id.activity_shop_workouts_challenge_200_squats_card_view:
                openUrl("https://gum.co/bGswyV");
                break;
            case R.id.activity_shop_workouts_challenge_pull_ups_card_view:
                openUrl("https://gum.co/bKZyx");
                break;
            case R.id.activity_shop_workouts_challenge_abs_card_view:
                openUrl("https://gum.co/jKtdr");
                break;
            case R.id.activity_shop_workouts_challenge_pack_card_view:
                openUrl("https://gum.co/tsuux/vip");
                break;
            case R.id.activity_shop_workouts_full_body_bodyweight_card_view:
                openUrl("https://gum.co/RCkP");
                break;
            case R.id.activity_shop_workouts_gain_muscles_card_view:
                openUrl("https://gum.co/rnwu");
                break;
            case R.id.activity_shop_workouts_lose_fat_card_view:
                openUrl("https://gum.co/SRZtd");
                break;
        }
    }

    /**
     * Open an URL in a browser
     *
     * @param url URL to open
     */
    private void openUrl(String url) {
        try {
            // ACTION_VIEW lets the system choose a handler for the URI; if none exists,
            // startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (final ActivityNotFoundException e) {
            // Shows a short message instead of crashing when no app can open the link.
            Snackbar.make(scrollView, R.string.activity_send_feedback_rate_the_app_dialog_message_network_ko, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle click on home icon (up button)
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the previous activity; returning true marks the item as
            // handled.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
