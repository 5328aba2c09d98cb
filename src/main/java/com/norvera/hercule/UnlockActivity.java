/*
 * Shows the screen that lets a trial user unlock the app and runs the in-app purchase through
 * IabHelper. onCreate fills in the trial message and, for a French default language, a promo block
 * whose expiry comes from the stored installation date. It then calls setupBilling, which starts a
 * helper and queries the inventory to put the SKU price on the button. Tapping buy builds a fresh
 * helper in setupBillingThenPurchase, whose setup callback calls launchPurchaseFlow;
 * onActivityResult hands the result to the helper, which fires the purchase listener. onDestroy
 * nulls the shared billingHelper field, and each callback checks for null so no billing work runs
 * after destruction.
 */
package com.norvera.hercule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.IabTools;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import app.base.BaseActivity;
import app.dialog.TitledDialogBuilder;
import com.norvera.hercule.tools.AppUtils;
import app.util.FormatUtils;
import com.norvera.hercule.tools.HerculeApplication;
import com.norvera.hercule.tools.LicenseManager;
import com.norvera.hercule.tools.PaidUserUtils;
import com.norvera.hercule.tools.TesterCodes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Let the user unlock Hercule before the end of the test version.
 */
public class UnlockActivity extends BaseActivity
{

    // BILLING
    private IabHelper        billingHelper;
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult compares against it so that only
     * the purchase screen's result is handed to billingHelper.handleActivityResult.
     */
    private final int        purchaseRequestCode = 1;

    /**
     * Holds the activity itself so the anonymous listeners, where this means the listener, can
     * build dialogs and share intents.
     */
    private Context          activityContext;
    /**
     * Anchor view for the Snackbar messages shown when no email client, store app or browser can
     * be opened.
     */
    private View             coordinatorLayout;
    /**
     * Stays null if the package lookup fails, and then the thank-you dialog offers no Rate button.
     */
    private String           packageName;

    private Tracker          analyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        // Runs after setContentView because its inventory callback finds the unlock button by id
        // to show the price.
        setupBilling();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(R.string.title_activity_unlock);


        ((TextView)(findViewById(R.id.activity_end_of_trial_period_message))).setText(getString(R.string.activity_end_of_trial_period_message, TesterCodes.getTrialPeriodDuration(this)));

        // Handle the discount for french people
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
        {
            // Only for a French default language: reveals the promo block, strikes through the
            // full price and swaps the button label for the promo text.
            findViewById(R.id.activity_unlock_promo_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.activity_unlock_full_price)).setPaintFlags(((TextView) findViewById(R.id.activity_unlock_full_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);  // Strike
            ((Button) findViewById(R.id.activity_unlock_unlock_button)).setText(R.string.trial_period_buy_promo);

            TextView promo_expiration_date = (TextView)findViewById(R.id.activity_unlock_promo_expiration_date);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

            SharedPreferences pref = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            // Reads the installation timestamp in milliseconds from the MainActivity preferences
            // file, falling back to 0 when the key is missing.
            long installationDateTime = pref.getLong(getResources().getString(R.string.preferences_key_main_activity_installation_date), 0);
            Date installationDate = new Date(installationDateTime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(installationDate);
            // The promo ends ten days after installation; Calendar.add carries into the month and
            // year, so an install late in December yields a January date of the next year.
            calendar.add(Calendar.DAY_OF_YEAR, 10);
            promo_expiration_date.setText(getString(R.string.activity_unlock_available_until_date, dateFormatter.format(calendar.getTime())));

        }


        activityContext = this;
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        // The cast requires the manifest to declare HerculeApplication as the application class;
        // the lazily built shared tracker is used for every event on this screen.
        analyticsTracker = ((HerculeApplication) getApplication()).getTracker();

        try {
            // Looks up the info for the app's own package; if NameNotFoundException is thrown,
            // packageName is left null.
            packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            packageName = null;
        }
    }

    /**
     * Creates the first helper only to fetch and display the price; it never starts a purchase.
     */
    private void setupBilling()
    {
        // connect to billing service
        billingHelper = new IabHelper(this, IabTools.a(this));

        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // When result.c() returns false, the setup error dialog is shown with the result
                // appended and no inventory query is made.
                if (!result.c())
                {
                    showErrorDialog(getString(R.string.iab_cannot_set_up) + result);
                    return;
                }

                // onDestroy nulls the helper, so a setup that finishes after the activity has
                // closed stops here.
                if (billingHelper == null)
                    return;

                // querying the SKUs in the background
                try
                {
                    // An IllegalStateException from the helper is caught and ignored, so the
                    // button simply keeps its current label.
                    billingHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener()
                    {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv)
                        {

                            if (result.c())
                            {
                                Button unlockButton = (Button)findViewById(R.id.activity_unlock_unlock_button);
                                // Only the trial_period_unlock SKU is looked up; without details
                                // the label stays as it is, otherwise it becomes the buy text
                                // followed by price.b().
                                if (unlockButton != null && inv != null)
                                {
                                    SkuDetails price = inv.getSkuDetails("trial_period_unlock");
                                    if (price != null)
                                        unlockButton.setText(getString(R.string.trial_period_buy) + " " + price.b());
                                }
                            }
                        }
                    });
                }
                catch (IllegalStateException ex)
                {
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Calls a() on the helper and then clears the field; every billing callback tests that
        // field for null to skip work once the activity is destroyed.
        if (this.billingHelper != null)
        {
            this.billingHelper.a();
            this.billingHelper = null;
        }
    }

    /**
     * Builds a new helper and starts its setup; the purchase flow is launched only after setup
     * succeeds, with discount passed through to choose the SKU.
     */
    private void setupBillingThenPurchase(final boolean discount)
    {
        // connect to billing service
        billingHelper = new IabHelper(this, IabTools.a(this));
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.c())
                {
                    showErrorDialog(getString(R.string.iab_cannot_set_up) + result);
                    // Setup failures on this path are also reported to analytics as non-fatal
                    // exceptions, which setupBilling does not do.
                    analyticsTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription("UnlockActivity IAB failed:" + result.getMessage())
                            .setFatal(false)
                            .build());
                    return;
                }

                if (billingHelper == null)     // in case the activity is destroyed
                    return;
                else
                    launchPurchaseFlow(discount);
            }
        });
    }

    /** Called when user click on the "Buy" button. */
    public void unlockButtonClicked(View view)
    {
        //Track event
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UI")
                .setAction("ButtonClick")
                .setLabel("Buy button before end of trial period (unlock activity)")
                .build());

        // Unlock normal price
        setupBillingThenPurchase(false);
    }


    /** Called when user click on the "Info by email" button. */
    public void emailButtonClicked(View view)
    {
        // Start an intent to ask user to fire the desired email client
        Intent emailIntent = FormatUtils.createShareIntent(
                activityContext,
                getString(R.string.activity_unlock_info_before_purchase_email_title),
                getString(R.string.activity_unlock_info_before_purchase_email_message),
                new String[]{activityContext.getString(R.string.activity_send_feedback_developer_email)},
                null
        );

        // createShareIntent may return null, and then a Snackbar is shown instead of the email
        // screen.
        if(emailIntent != null)
            startActivity(emailIntent);
        else
            Snackbar.make(coordinatorLayout, R.string.error_message_cannot_send_email, Snackbar.LENGTH_SHORT).show();
    }

    // Launch the purchase flow in the billing helper
    private void launchPurchaseFlow(boolean discount)
    {
        // The helper runs this listener after onActivityResult forwards the purchase screen's
        // result. It checks, in order, for a destroyed activity, then result.d(), then
        // IabTools.a(purchase), and finally result.c() together with a known SKU.
        IabHelper.OnIabPurchaseFinishedListener purchaseFlow = new IabHelper.OnIabPurchaseFinishedListener()
        {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                if (billingHelper == null)
                {
                    // The activity was destroyed
                    return;
                }

                if (result.d())
                {
                    // A response of -1005 returns quietly with no dialog or analytics; any other
                    // response shows the purchase error and logs a non-fatal exception.
                    if (result.getResponse() != -1005)
                    {   // Avoid an error if user just cancelled the operation
                        showErrorDialog(getString(R.string.iab_cannot_proceed_purchase) + result.getMessage());
                        analyticsTracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription("UnlockActivity Purchase failed:" + result.getMessage())
                                .setFatal(false)
                                .build());
                    }

                    return;
                }

                // If IabTools.a rejects the purchase, the license is left unchanged and an
                // authentication error is shown.
                if (!IabTools.a(purchase))
                {
                    showErrorDialog(getString(R.string.iab_purchase_authentication_failed) + result.getMessage());
                    return;
                }


                if (result.c())
                {
                    // Both the normal and the discount SKU unlock the app; any other SKU leaves
                    // the listener with no visible effect.
                    if(purchase.b().equals("trial_period_unlock") || purchase.b().equals("trial_period_unlock_discount"))
                    {
                        LicenseManager.setLicenseStatus(LicenseManager.LicenseStatus.PAID_USER); // To update license

                        PaidUserUtils.applyPaidStatus(activityContext);

                        // Google Analytics ecommerce
                        Product product = new Product()
                                .setId("purchase_before_trial_period")
                                .setName("Purchase before trial period")
                                .setPrice(2.91)
                                .setQuantity(1);
                        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                .setTransactionId("transaction_purchase_before_trial_period")
                                .setTransactionAffiliation("Play Store")
                                .setTransactionRevenue(2.91);
                        // A single event carries both the product and the purchase action, so
                        // analytics records it as an ecommerce transaction.
                        analyticsTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Purchase")
                                .setAction("Unlock the app")
                                .setLabel("Before end of trial period")
                                .addProduct(product)
                                .setProductAction(productAction)
                                .build());

                        TitledDialogBuilder builder = new TitledDialogBuilder(activityContext);
                        // The thank-you dialog can't be dismissed by back or outside taps, so the
                        // user leaves through Later or Rate, and both finish the activity.
                        builder.setCancelable(false);
                        builder.setMessage(R.string.trial_period_thank_you_message);
                        builder.setTitle(R.string.trial_period_thank_you_title);
                        builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        });


                        // The Rate button is added only when the package name is known, because
                        // the store links are built from it.
                        if(packageName != null)
                        {
                            builder.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    try
                                    {
                                        // Tries the store app's market URI first; if no activity
                                        // handles it, falls back to the web page for the same
                                        // package, and if that also fails shows a Snackbar.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    }
                                    catch (ActivityNotFoundException ex)
                                    {
                                        try
                                        {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                        }
                                        catch (ActivityNotFoundException ex2)
                                        {
                                            Snackbar.make(coordinatorLayout, R.string.activity_main_cannot_start_neither_google_play_nor_web_browser_to_rate_app, Snackbar.LENGTH_SHORT).show();
                                        }
                                    }

                                    // Finishes whether or not a store app or browser was opened.
                                    finish();
                                }
                            });
                        }

                        builder.show();
                    }
                }
            }
        };

        try
        {
            // discount selects trial_period_unlock_discount, otherwise trial_period_unlock; the
            // listener accepts either one.
            String tiraged_purchase_code = discount? "trial_period_unlock_discount" : "trial_period_unlock";

            // The helper starts the purchase screen for a result using purchaseRequestCode; an
            // IllegalStateException is caught, and nothing visible happens in that case.
            billingHelper.launchPurchaseFlow(
                    this,
                    tiraged_purchase_code,
                    purchaseRequestCode,
                    purchaseFlow,
                    ""
            );
        }
        catch (IllegalStateException ex)
        {
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code go straight to the superclass.
        if (requestCode == purchaseRequestCode)
        {
            // After onDestroy the helper is gone, so the result is dropped without reaching super
            // either.
            if (billingHelper == null)
                return;

            // Pass on the activity result to the helper for handling
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Used by both setup and purchase errors: shows a non-cancelable dialog whose only button
     * closes it and leaves the activity open.
     */
    private void showErrorDialog(String message)
    {
        TitledDialogBuilder builder = new TitledDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.error);
        // The caller's message is followed by a blank line and then the generic billing hint.
        builder.setMessage(message + "\n\n" + getString(R.string.iab_generic_additional_message));
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
