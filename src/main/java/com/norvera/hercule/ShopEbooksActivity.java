/*
 * Shows a screen of e-book cards and links to outside shops. onCreate sends one analytics visit
 * event and registers the activity itself as the click listener on six views, so onClick can route
 * each click by view id to a fixed address. openUrl hands that address to any app able to view it,
 * and shows a short snackbar on the scroll view when none can. The up button finishes the
 * activity.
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

public class ShopEbooksActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Anchor for the snackbar shown by openUrl. It is bound in onCreate before any click listener
     * is registered, so it is set by the time a click can arrive.
     */
    private ScrollView scrollView;
    /**
     * Comes from the application object and may be null, so every send below checks it first.
     */
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_ebooks);

        // Define toolbar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.title_activity_ebooks);

        // Get tracker.
        tracker = ((HerculeApplication) getApplication()).getTracker();
        // Sent on each onCreate, so a configuration change that recreates the activity records the
        // visit again.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Shop").setAction("Ebooks")
                    .build());
        }

        // Define views
        scrollView = (ScrollView) findViewById(R.id.activity_shop_ebooks_scroll_view);
        // Each view registered here needs a matching case in onClick; a view added without one
        // accepts clicks but does nothing.
        findViewById(R.id.activity_shop_ebooks_beginner_book_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_ebooks_advanced_book_card_view).setOnClickListener(this);
        findViewById(R.id.activity_shop_ebooks_nutrition_card_view).setOnClickListener(this);
        // Links to external shops
        findViewById(R.id.activity_shop_ebooks_research_digest).setOnClickListener(this);
        findViewById(R.id.activity_shop_ebooks_stack_guides).setOnClickListener(this);
        findViewById(R.id.activity_shop_ebooks_supplements_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three outside-shop links send an analytics event before opening; the three book
        // cards open straight away. An id with no case leaves the switch without any action.
        switch (v.getId()) {
            case R.id.activity_shop_ebooks_beginner_book_card_view:
                openUrl("http://bit.ly/app-ebook-muscu-debutant");
                break;
            case R.id.activity_shop_ebooks_advanced_book_card_view:
                openUrl("http://bit.ly/hercule-ebook-muscu-avance");
                break;
            case R.id.activity_shop_ebooks_nutrition_card_view:
                openUrl("https://gum.co/RwAOC");
                break;
            case R.id.activity_shop_ebooks_research_digest:
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Shop").setAction("Research Digest")
                            .build());
                }
                openUrl("http://examine.com/refer/herculeapp?loc=store/erd");
                break;
            case R.id.activity_shop_ebooks_stack_guides:
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Shop").setAction("Stack Guides")
                            .build());
                }
                openUrl("http://examine.com/refer/herculeapp?loc=store/stack-guides");
                break;
            case R.id.activity_shop_ebooks_supplements_guide:
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Shop").setAction("Reference Guide")
                            .build());
                }
                openUrl("http://examine.com/refer/herculeapp?loc=store/reference");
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
            // ACTION_VIEW lets the system pick a browser or other handler for the parsed URI; if
            // no installed app accepts it, startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (final ActivityNotFoundException e) {
            // The failure is reported instead of crashing the screen; the message text is a string
            // resource shared with another screen.
            Snackbar.make(scrollView, R.string.activity_send_feedback_rate_the_app_dialog_message_network_ko, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle click on home icon (up button)
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever activity lies below in the back stack; returning true
            // marks the item as handled, so the superclass does not also process it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
