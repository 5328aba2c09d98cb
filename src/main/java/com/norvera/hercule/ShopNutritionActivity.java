/*
 * Shows a nutrition shop screen whose promotions list is downloaded as CSV and rebuilt on each
 * load. onCreate binds the views and calls loadPromotions, which either shows the content layout
 * and queues a Volley GET or, with no network, shows the error layout; the refresh button runs the
 * same load again. On success each CSV row passes through createPromotionView, and only rows with
 * a tracking link become views. Any read or request failure swaps in the error layout, while
 * showContent and showErrorMessage keep the content and error layouts toggled against each other.
 */
package com.norvera.hercule;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import app.base.BaseActivity;
import com.norvera.hercule.tools.AppUtils;
import com.csvreader.CsvReader;
import com.norvera.hercule.tools.HerculeApplication;

import java.io.IOException;
import java.io.StringReader;

public class ShopNutritionActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView scrollView;
    /**
     * Holds one inflated view per accepted CSV row; it is cleared just before the rows are read,
     * so a refresh replaces the list rather than appending to it.
     */
    private LinearLayout promotionsLayout;
    /**
     * Shown and hidden as a pair: showContent and showErrorMessage always set one visible and the
     * other gone.
     */
    private View contentLayout, errorLayout;
    private TextView warningMessage;
    private Button refreshButton;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_nutrition);

        // Define toolbar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.title_activity_nutrition);

        // Get tracker.
        tracker = ((HerculeApplication) getApplication()).getTracker();
        // Sent on each onCreate, so recreating the activity records the visit again.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Shop").setAction("Nutrition")
                    .build());
        }

        // Define views
        scrollView = (ScrollView) findViewById(R.id.activity_shop_nutrition_scroll_view);
        promotionsLayout = (LinearLayout) findViewById(R.id.activity_shop_nutrition_nutrition_myprotein_promotions_layout);
        findViewById(R.id.activity_shop_nutrition_myprotein_picture).setOnClickListener(this);
        findViewById(R.id.activity_shop_nutrition_code_hercule_button).setOnClickListener(this);
        contentLayout = findViewById(R.id.activity_shop_nutrition_nutrition_content_layout);
        refreshButton = (Button) findViewById(R.id.activity_shop_nutrition_refresh_button);
        // The refresh button shares onClick with the shop links and simply reloads the promotions.
        refreshButton.setOnClickListener(this);
        warningMessage = (TextView) findViewById(R.id.activity_shop_nutrition_warning_message);
        errorLayout = findViewById(R.id.activity_shop_nutrition_nutrition_error_layout);

        // Loading starts only after every view the request callbacks touch has been bound:
        // promotionsLayout, warningMessage and both layouts.
        loadPromotions();
    }

    @Override
    public void onClick(View v) {
        // Each refresh goes through loadPromotions again, which builds a new request queue every
        // time.
        switch (v.getId()) {
            case R.id.activity_shop_nutrition_myprotein_picture:
                openUrl("https://www.awin1.com/cread.php?s=624286&v=7069&q=308793&r=310985");
                break;
            case R.id.activity_shop_nutrition_code_hercule_button:
                openUrl("http://bit.ly/MP-HERCULE");
                break;
            case R.id.activity_shop_nutrition_refresh_button:
                loadPromotions();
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
            // ACTION_VIEW lets the system choose a handler for the URI; with none installed,
            // startActivity throws and the snackbar below is shown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (final ActivityNotFoundException e) {
            Snackbar.make(scrollView, R.string.activity_send_feedback_rate_the_app_dialog_message_network_ko, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void loadPromotions() {
        // Network availability is checked first, so an offline device shows the internet warning
        // instead of sending a request.
        if(AppUtils.isNetworkAvailable(this)) {
            // Content is shown before the response arrives, so promotions from an earlier load
            // stay visible until the new list replaces them or an error hides them.
            showContent();

            // Instantiate the RequestQueue.
            RequestQueue queue = Volley.newRequestQueue(this);
            // The promotions server, unless a setting points elsewhere
            final String url = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.preferences_key_promotions_url),
                    "https://darwin.affiliatewindow.com/export-promotions/310985/YOUR_PROMOTIONS_API_KEY?promotionType=&categoryIds=125&regionIds=5&advertiserIds=7069&membershipStatus=joined&promotionStatus=active");

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The queue serves this one request, so its threads end with it.
                            queue.stop();
                            // The response text is parsed as comma-separated values. The first
                            // record is read as the header so that later fields can be fetched by
                            // column name.
                            CsvReader csvReader = new CsvReader(new StringReader(response), ',');
                            View promotionView;
                            try {
                                // Read header
                                csvReader.readHeaders();
                                // Clean temporary layout
                                promotionsLayout.removeAllViews();
                                // Add promotion views
                                while (csvReader.readRecord()) {
                                    // A row with no tracking link, or one that fails to read,
                                    // comes back null and is skipped, so the list can end up empty
                                    // without any error being shown.
                                    promotionView = createPromotionView(csvReader);
                                    if (promotionView != null) {
                                        promotionsLayout.addView(promotionView);
                                        // Add to view a bottom margin
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promotionView.getLayoutParams();
                                        // The value 20 is in raw pixels. getLayoutParams is
                                        // non-null here because addView gives the inflated view,
                                        // which has no parent, the layout's default LinearLayout
                                        // params.
                                        params.bottomMargin = 20;
                                    }
                                }
                                // close runs only when every row was read; an IOException jumps
                                // past it straight to the error layout.
                                csvReader.close();
                            } catch (IOException e) {
                                // A read failure hides the whole content layout, including any
                                // views already added for earlier rows.
                                showErrorMessage(R.string.activity_shop_nutrition_promotion_parsing_error_message);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The queue is stopped on failure as well as on success, since each
                            // load creates its own queue.
                            queue.stop();
                            showErrorMessage(R.string.activity_shop_nutrition_promotion_parsing_error_message);
                        }
                    });
            // Add the request to the RequestQueue.
            queue.add(stringRequest);
        } else {
            // Offline case: the warning replaces the content, and the refresh button in the error
            // layout can retry the load.
            showErrorMessage(R.string.activity_shop_nutrition_internet_off_warning_message);
        }
    }

    private View createPromotionView(CsvReader csvReader) {
        // Inflated without a parent, so layout params are assigned later by the caller's addView.
        View promotionView = getLayoutInflater().inflate(R.layout.nutrition_promotion, null);
        TextView promotionText = (TextView) promotionView.findViewById(R.id.promotion_text);
        TextView promotionCodeButton = (Button) promotionView.findViewById(R.id.promotion_code_button);
        TextView promotionTerms = (TextView) promotionView.findViewById(R.id.promotion_terms);
        try {
            // Columns are read by header name. The null and empty checks that follow cover a blank
            // field in any of the four columns.
            final String code = csvReader.get("Code");
            String description = csvReader.get("Description");
            String terms = csvReader.get("Terms");
            final String deeplink = csvReader.get("Deeplink Tracking");

            /* Don't show promotion if there is no link */
            if(deeplink == null || deeplink.isEmpty()) return null;

            // An empty description hides its text view rather than leaving a blank line; the other
            // branch sets VISIBLE explicitly. Terms are handled the same way below.
            if(description == null || description.isEmpty()) promotionText.setVisibility(View.GONE);
            else {
                promotionText.setText(description);
                promotionText.setVisibility(View.VISIBLE);
            }

            if(terms == null || terms.isEmpty()) promotionTerms.setVisibility(View.GONE);
            else {
                promotionTerms.setText(terms);
                promotionTerms.setVisibility(View.VISIBLE);
            }

            // The button opens the tracking link, captured as a final local, whatever label it
            // shows.
            promotionCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(deeplink);
                }
            });

            // With a code, the label is built from a string resource that takes the code as its
            // argument; for a code such as SAVE10 that text is inserted into the template. With no
            // code, a default label is used.
            if (code == null || code.isEmpty())
                promotionCodeButton.setText(getString(R.string.activity_shop_nutrition_promotion_button_default));
            else promotionCodeButton.setText(getString(R.string.activity_shop_nutrition_promotion_button_code, code));
        } catch (IOException e) {
            // A read failure drops only this row, since the caller skips null results.
            return null;
        }
        return promotionView;
    }

    /**
     * Takes a string resource id, shows that message and hides the content; it is the reverse of
     * showContent.
     */
    private void showErrorMessage(int warningMessageId) {
        warningMessage.setText(warningMessageId);
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void showContent(){
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle click on home icon (up button)
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the previous activity; returning true stops the superclass from
            // also handling the item.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
