package com.norvera.hercule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusOneButton;
import app.base.BaseActivity;
import app.dialog.TitledDialogBuilder;
import com.norvera.hercule.tools.AppUtils;
import app.util.FormatUtils;
import com.norvera.hercule.tools.DatabaseFiles;
import com.norvera.hercule.tools.DeviceInfo;
import com.norvera.hercule.tools.LicenseManager;
import com.norvera.hercule.tools.PaidUserUtils;
import com.norvera.hercule.tools.TesterCodes;

import java.io.File;
import java.util.Locale;

public class SendFeedbackActivity extends BaseActivity {

    private Context context;

    private final int unratedValue = 0;

    private final int maxRating = 5;
    private final int minRating = 0;
    private int currentRating = unratedValue;
    private final String ratingPrefKey = "pref_app_rate";

    private LinearLayout ratingStarsLayout;

    private SharedPreferences preferences;

    private PlusOneButton plusOneButton;
    private ShareDialog shareDialog;
    private ShareLinkContent shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        // Action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_send_feedback);
        }

        context = this;

        preferences = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);

        // The vote header and picture appear only for French-language devices; in every other
        // language they keep their layout visibility.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            findViewById(R.id.activity_send_feedback_vote_for_next_feature_header).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_send_feedback_vote_for_next_feature_picture).setVisibility(View.VISIBLE);
        }

        // Facebook Like
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        ((LikeView) findViewById(R.id.activity_help_hercule_facebook_like_view)).setObjectIdAndType("https://www.facebook.com/exampleworkoutapp", LikeView.ObjectType.PAGE);

        // Plus One button
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        // Rating stars
        ratingStarsLayout = (LinearLayout) findViewById(R.id.activity_help_hercule_rate_the_app_stars_layout);

        // Share on Facebook
        shareDialog = new ShareDialog(this);

        shareContent = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.facebook_url_share_title))
                .setContentDescription(getString(R.string.facebook_url_share_description))
                .setContentUrl(Uri.parse(getString(R.string.play_store_hercule_link)))
                .build();

        // Disable the tester's code button if unlocked
        disableTesterCodeIfUnlocked();

        // Show rating stars according to the current rating
        int currentRating = preferences.getInt(ratingPrefKey, unratedValue);
        if (currentRating > unratedValue) {
            showRatingStars(currentRating);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the state of the PlusOneButton
        plusOneButton.initialize(getString(R.string.play_store_hercule_link), 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When user click on "Send feedback" button, show the "send feedback?" dialog.
     *
     * @param view
     */
    public void sendFeedbackButtonClicked(View view) {
        // unratedValue (0) selects the generic "Send feedback" title and message, and no rating
        // goes into the e-mail subject.
        showFeedbackDialog(unratedValue);
    }

    /**
     * When user click on "Vote for next feature" button, open the browser to allow user to vote for next feature (the feature to add to Hercule).
     *
     * @param view
     */
    public void voteButtonClicked(View view) {
        Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.activity_send_feedback_url)));
        startActivity(openBrowser);
    }

    /**
     * When user click on "Send database" button, dump the database to a file and send it by email to the developer, with some information about the device.
     *
     * @param view
     */
    public void sendDatabaseButtonClicked(View view) {
        // Dump the database to a file (null if the dump failed).
        File zipFile = DatabaseFiles.createDatabaseDump(context, buildDatabaseFileName());

        // Get some informations about the device
        String deviceSummary = DeviceInfo.getDeviceSummary(context);
        // If the file cannot be send, add an explicative message
        if (zipFile == null) {
            deviceSummary += "\n" + getString(R.string.activity_send_feedback_email_cannot_dumped_database_message);
        }

        // Create the email intent
        Intent emailIntent = FormatUtils.createShareIntent(
                context,
                context.getString(R.string.activity_send_feedback_email_subject),
                deviceSummary,
                new String[]{context.getString(R.string.activity_send_feedback_developer_email)},
                zipFile != null ? FileProvider.getUriForFile(this, "com.norvera.hercule.fileprovider", zipFile) : null
        );

        if (emailIntent != null) {
            startActivity(emailIntent);
        } else {
            Snackbar.make(ratingStarsLayout, R.string.error_message_cannot_send_email, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Show the good rating stars according to the {@code currentRating}.
     *
     * @param currentRating
     */
    private void showRatingStars(int currentRating) {
        // Stars are numbered from 1 while children are indexed from 0; a rating of 3 turns on
        // children 0 to 2 and turns off the rest.
        for (int star = 1; star <= ratingStarsLayout.getChildCount(); star++) {
            ((ImageButton) ratingStarsLayout.getChildAt(star - 1)).setImageDrawable(FormatUtils.loadDrawable(getResources(), (star <= currentRating ? R.drawable.ic_star_on : R.drawable.ic_star_off)));
        }
    }

    /**
     * When user click on the first star, launch {@code setRating(minRating + 1)}
     *
     * @param view
     */
    public void oneStarRateButtonClicked(View view) {
        setRating(minRating + 1);
    }

    /**
     * When user click on the second star, launch {@code setRating(minRating + 2)}
     *
     * @param view
     */
    public void twoStarsRateButtonClicked(View view) {
        setRating(minRating + 2);
    }

    /**
     * When user click on the third star, launch {@code setRating(minRating + 3)}
     *
     * @param view
     */
    public void threeStarsRateButtonClicked(View view) {
        setRating(minRating + 3);
    }

    /**
     * When user click on the fourth star, launch {@code setRating(minRating + 4)}
     *
     * @param view
     */
    public void fourStarsRateButtonClicked(View view) {
        setRating(minRating + 4);
    }

    /**
     * When user click on the fifth star, launch {@code setRating(minRating + 5)}
     *
     * @param view
     */
    public void fiveStarsRateButtonClicked(View view) {
        setRating(minRating + 5);
    }

    /**
     * This method set the current rating to {@code value} and save it to the {@link android.content.SharedPreferences}.<br/>
     * After that, it shows the good rating stars and the good feedback dialog (according to the {@code currentRating}, which means 5 stars, {@link #showRateAppDialog()} or else stars, {@link #showFeedbackDialog(int)}).
     *
     * @param value The new rating (it should between 0 (not rated) and 5 (5 stars).
     */
    private void setRating(int value) {
        currentRating = value;
        showRatingStars(currentRating);

        // Save the new rating to the SharePreferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ratingPrefKey, currentRating);
        editor.apply();

        showFeedbackDialog(currentRating);
    }

    /**
     * See the return):<br/>
     * <ul>
     * <li>If the {@code rating} is between 1 and 4, return a title depending on the rating</li>
     * <li>If the {@code rating} is 0, return "Send feedback"</li>
     * <li>Else, return an empty string</li>
     * </ul>
     *
     * @param rating The rating (it should between 0 (not rated) and 5 (5 stars)).
     * @return A title for the feedback dialog.
     */
    private String getRatingDialogTitle(int rating) {
        switch (rating) {
            case 0:
                return getString(R.string.activity_send_feedback_send_feedback);
            case 1:
                return getString(R.string.activity_send_feedback_feedback_dialog_one_star_rating_title);
            case 2:
                return getString(R.string.activity_send_feedback_feedback_dialog_two_star_rating_title);
            case 3:
                return getString(R.string.activity_send_feedback_feedback_dialog_three_star_rating_title);
            case 4:
                return getString(R.string.activity_send_feedback_feedback_dialog_four_star_rating_title);
        }
        // Ratings outside 0 to 4, such as 5, get an empty title; 5 never gets here because
        // showFeedbackDialog sends it to the rate dialog.
        return "";
    }

    /**
     * See the return):<br/>
     * <ul>
     * <li>If the {@code rating} is between 1 and 4, return a message depending on the rating</li>
     * <li>If the {@code rating} is 0, return a generic message explaining that the goal of this dialog is to get user feedback</li>
     * <li>Else, return an empty string</li>
     * </ul>
     *
     * @param rating The rating (it should between 0 (not rated) and 5 (5 stars)).
     * @return A message for the feedback dialog.
     */
    private String getRatingDialogMessage(int rating) {
        switch (rating) {
            case 0:
                return getString(R.string.activity_send_feedback_feedback_dialog_message);
            case 1:
                return getString(R.string.activity_send_feedback_feedback_dialog_one_star_rating_message);
            case 2:
                return getString(R.string.activity_send_feedback_feedback_dialog_two_star_rating_message);
            case 3:
                return getString(R.string.activity_send_feedback_feedback_dialog_three_star_rating_message);
            case 4:
                return getString(R.string.activity_send_feedback_feedback_dialog_four_star_rating_message);
        }
        return "";
    }

    /**
     * Show the feedback (or thanks) dialog to the user.<br/>
     * <ul>
     * <li>The message depends on the {@code rating} (see {@link #getRatingDialogMessage(int)});</li>
     * <li>The title of the dialog depends on the {@code rating} (see {@link #getRatingDialogTitle(int)}).</li>
     * </ul>
     *
     * @param rating The rating (it should between 0 (not rated) and 5 (5 stars)). 5 stars will call {@link #showRateAppDialog()} and {@code send feedback} button will send user to an email creation form to the developer email
     */
    private void showFeedbackDialog(final int rating) {
        // Initialization
        View contentView = getLayoutInflater().inflate(R.layout.dialog_send_feedback, null);

        TextView text = (TextView) contentView.findViewById(R.id.dialog_user_rated_the_app_message);
        text.setText(getRatingDialogMessage(rating));

        final EditText feedbackInput = (EditText) contentView.findViewById(R.id.dialog_user_rated_the_app_feedback);

        // A rating of 5 or more skips the feedback form and goes straight to the Play Store
        // prompt.
        if (rating >= maxRating) {
            showRateAppDialog();
        } else {
            TitledDialogBuilder builder = new TitledDialogBuilder(this);
            String title = getRatingDialogTitle(rating);
            builder.setTitle(title);
            builder.setView(contentView);
            builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent feedbackEmailIntent = FormatUtils.createShareIntent(
                            context,
                            getString(R.string.activity_send_feedback_feedback_dialog_email_subject) + (rating != unratedValue ? (" (" + rating + "/" + maxRating + ")") : ""),
                            getString(R.string.activity_send_feedback_feedback_dialog_email_body_intro) + "\n\n" + feedbackInput.getText().toString() + "\n\n" + DeviceInfo.getDeviceDetails(context),
                            new String[]{context.getString(R.string.activity_send_feedback_developer_email)}, null
                    );

                    // Start the email activity, if an email intent could be created
                    if (feedbackEmailIntent != null) {
                        // Started for a result so onActivityResult can react with request code 0
                        // once the mail app closes.
                        startActivityForResult(feedbackEmailIntent, 0);
                    } else {
                        Snackbar.make(ratingStarsLayout, R.string.error_message_cannot_send_email, Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Shows the dialog to redirect user to Google Play Store application page, to rate the app.
     */
    private void showRateAppDialog() {
        final TitledDialogBuilder builder = new TitledDialogBuilder(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_redirection_to_play_store_to_rate_the_app, null);

        // Set the message text
        TextView message = (TextView) contentView.findViewById(R.id.dialog_redirection_to_play_store_to_rate_the_app_message);
        // With no network, the warning text goes before the normal message, separated by a blank
        // line.
        message.setText(AppUtils.isNetworkAvailable(context) ? getString(R.string.activity_send_feedback_rate_the_app_dialog_message) : (getString(R.string.activity_send_feedback_rate_the_app_dialog_message_network_ko) + "\n\n" + getString(R.string.activity_send_feedback_rate_the_app_dialog_message)));

        // Set the alert dialog
        builder.setView(contentView);
        builder.setTitle(R.string.activity_send_feedback_rate_the_app_dialog_title);
        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        // Show the dialog
        builder.show();
    }

    /**
     * Open the Hercule page in Google Play Store.
     */
    private void openPlayStore() {
        String appPackageName = null;
        try {
            // The package name comes from the package manager; if the lookup fails, nothing is
            // opened and nothing is shown.
            appPackageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // The package name stays null: nothing is opened
        }

        // Assuming that the app is in the Play Store
        if (appPackageName != null) {
            try {
                // The market: scheme opens the Play Store app; without it, the web page is tried
                // next.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                // Google Play Store is not available; try to open Hercule page in the browser.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    // Neither the Google Play Store nor a browser is available (ouch, it's really weird !) => SnackBar.
                    Snackbar.make(ratingStarsLayout, R.string.activity_main_cannot_start_neither_google_play_nor_web_browser_to_rate_app, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called when the feedback email activity is closed.<br/>
     * <br/>
     * At this moment, show the {@link #showRateAppDialog()} if the current rating is 5 stars.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult() (0 for the feedback email).
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        The data returned by the child activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Currently unreachable for 5 stars, since they never open the feedback e-mail; only
        // request code 0 is reacted to here.
        if (requestCode == 0 && currentRating >= maxRating) {
            showRateAppDialog();
        }
    }

    /**
     * When user click on "Tell a friend" button, open a pre-configured email sharing form to send to a friend.
     *
     * @param view
     */
    public void tellAFriendClicked(View view) {
        final Intent tellAFriendEmailIntent = FormatUtils.createShareIntent(
                context,
                getString(R.string.activity_send_feedback_tell_a_friend_email_subject),
                getString(R.string.activity_send_feedback_tell_a_friend_email_content),
                null,
                null
        );

        if (tellAFriendEmailIntent != null) {
            startActivity(tellAFriendEmailIntent);
        } else {
            Snackbar.make(ratingStarsLayout, R.string.error_message_cannot_send_email, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * When user click on "Share on Facebook" button, show the Facebook share dialog if it can be shown, else a snackbar.
     *
     * @param view
     */
    public void shareOnFacebookClicked(View view) {
        // If the network is available
        if (AppUtils.isNetworkAvailable(SendFeedbackActivity.this)) {
            // If the share dialog can be shown
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(shareContent);
            } else {
                // Else, show a error snackbar
                Snackbar.make(ratingStarsLayout, R.string.facebook_open_graph_share_error_cannot_share, Snackbar.LENGTH_LONG).show();
            }
        } else {
            // If the internet is not enable, ask for enabling it
            Snackbar.make(ratingStarsLayout, R.string.enable_internet_connection_to_share, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * When user click on "Share on Twitter" button, start the share chooser to share a tweet.<br/>
     * Else, show the snackbar to ask user to enable the internet connection.
     *
     * @param view
     */
    public void shareOnTwitterClicked(View view) {
        // If the internet connection is available, start the activity to share on Twitter
        if (AppUtils.isNetworkAvailable(SendFeedbackActivity.this)) {
            Intent shareOnTwitterIntent = new Intent();
            shareOnTwitterIntent.setAction(Intent.ACTION_SEND);
            shareOnTwitterIntent.setType("text/plain");
            shareOnTwitterIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.activity_unlock_tweet_to_unlock_content));

            // Title and options of the share chooser.
            startActivity(Intent.createChooser(shareOnTwitterIntent, getResources().getString(R.string.sharing_tools_select_twitter_app)));
        } else {
            // If the internet is not enable, ask for enabling it
            Snackbar.make(ratingStarsLayout, R.string.enable_internet_connection_to_share, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the tester's code dialog.
     *
     * @param view
     */
    public void testerCodeButtonClicked(View view) {
        final TitledDialogBuilder builder = new TitledDialogBuilder(this);

        // Set the content view
        View content = getLayoutInflater().inflate(R.layout.dialog_testers_code, null);
        final EditText codeInput = (EditText) content.findViewById(R.id.testers_code);
        final TextInputLayout codeInputLayout = (TextInputLayout) content.findViewById(R.id.testers_code_text_input_layout);
        builder.setView(content);
        // Passed as true, which keeps the dialog cancelable.
        builder.setCancelable(true);

        // Set the title
        builder.setTitle(R.string.trial_period_testers_code_title);

        // Set the version text
        PackageInfo pInfo = AppUtils.getAppPackageInfo(this);
        if (pInfo != null) {
            builder.setMessage(getString(R.string.version) + " " + pInfo.versionName + " (" + pInfo.versionCode + ")");
        } else {
            builder.setMessage(getString(R.string.version) + " ?");
        }

        // Set Unlock and cancel buttons
        builder.setPositiveButton(R.string.unlock, null);
        builder.setNegativeButton(R.string.cancel, null);

        // Show the dialog on screen
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Show the keyboard
        FormatUtils.showKeyboardDelayed(this, codeInput);

        // The unlock button is overridden so the dialog is not dismissed if the code is not valid
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a valid code closes the dialog and disables the button; an invalid one
                // leaves the dialog open with the error set.
                if (checkTesterCode(codeInput, codeInputLayout)) {
                    dialog.dismiss();
                    Snackbar.make(ratingStarsLayout, R.string.activity_send_feedback_tester_code_button_when_unlocked, Snackbar.LENGTH_SHORT).show();
                    // Disable the tester's code button if unlocked
                    disableTesterCodeIfUnlocked();
                }
            }
        });
    }

    /**
     * Checks if the code entered by user (in {@code codeInput}) is good or not.<br/>
     *
     * @param codeInput      The input where user enters his/her code.
     * @param codeInputLayout The input layout to set error if the code is not valid.
     * @return True if the code is valid, else false.
     */
    private boolean checkTesterCode(EditText codeInput, TextInputLayout codeInputLayout) {
        // Get code that the user entered.
        String code = codeInput.getText().toString();

        // Check if this code is unlocked or not.
        if (TesterCodes.isValid(this, code)) {
            // The unlock is saved, set on LicenseManager, and the paid status refreshed, so that
            // isUnlocked() returns true for disableTesterCodeIfUnlocked.
            TesterCodes.setUnlocked(this, true);
            LicenseManager.setUnlocked(true);
            PaidUserUtils.refreshPaidStatus(context);
            return true;
        } else {
            codeInputLayout.setError(getString(R.string.trial_period_testers_code_invalid_code));
            return false;
        }
    }

    /**
     * Builds the database dump filename.<br/>
     * <br/>
     * This file name is like that: {@code db_[app_version]_v[db_version]_API_[API_version].db}<br/>
     * where:
     * <ul>
     * <li>{@code app_version} is the {@code versionName};</li>
     * <li>{@code db_version} is the database version;</li>
     * <li>{@code API_version} is the Android API version.</li>
     * </ul>
     *
     * @return The filename of the database dump.
     */
    private String buildDatabaseFileName() {
        StringBuilder dbName = new StringBuilder("db_");
        try {
            dbName.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the version name cannot be read, it is left out, giving for example
            // "db__v12_API_23.db".
            dbName.append("");
        }
        dbName.append("_v").append(DatabaseFiles.getDatabaseVersion(context)).append("_API_").append(android.os.Build.VERSION.SDK_INT).append(".db");
        return dbName.toString();
    }

    /**
     * Call to this method disable the Tester's code button if user unlock code is true (that's to say the user has unlocked Hercule with a tester's code).
     */
    private void disableTesterCodeIfUnlocked() {
        // Runs at creation and after a successful code, so the button stays disabled once
        // unlocked.
        if (LicenseManager.isUnlocked()) {
            Button testerCodeButton = ((Button) findViewById(R.id.activity_help_hercule_tester_code_button));
            testerCodeButton.setEnabled(false);
            testerCodeButton.setText(R.string.activity_send_feedback_tester_code_button_when_unlocked);
            testerCodeButton.setTextColor(getResources().getColor(R.color.green));
        }
    }
}
