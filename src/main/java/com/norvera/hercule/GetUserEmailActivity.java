package com.norvera.hercule;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.app.ActionBar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.base.BaseActivity;
import com.norvera.hercule.data.TopLevelDomainsHolder;
import com.norvera.hercule.tools.AppUtils;
import app.util.FormatUtils;
import com.norvera.hercule.tools.LicenseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

public class GetUserEmailActivity extends BaseActivity {
    private View coordinatorLayout;
    private EditText emailInput;
    private TextInputLayout emailInputLayout;
    private Button submitButton;

    private GetUserEmailActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_email);

        // Pour y accéder depuis l'intérieur de la classe interne UserRegistrationTask
        this.activity = this;

        // Action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_get_user_email);
        }

        // Views
        coordinatorLayout = findViewById(R.id.activity_get_user_email_coordinator_layout);
        emailInput = (EditText) findViewById(R.id.activity_get_user_email_email_value);
        emailInputLayout = (TextInputLayout) findViewById(R.id.activity_get_user_email_email_value_input_layout);
        submitButton = (Button) findViewById(R.id.activity_get_user_email_button);

        // Get the user email, if available
        String userEmail = PreferenceManager.getDefaultSharedPreferences(activity).getString(getString(R.string.preferences_key_user_email_for_course), null);

        // Show keyboard if the email address is not available, else set the email address in the input
        if (userEmail == null) {
            FormatUtils.showKeyboardDelayed(this, emailInput);
        } else {
            emailInput.setText(userEmail);
        }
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

    public void onButtonClicked(View button) {
        final String email = emailInput.getText().toString();

        // The domain check runs only when the address already matches the platform e-mail pattern,
        // because the "||" short-circuits.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || !isEmailDomainValid(email)) {

            emailInputLayout.setError(getString(R.string.activity_get_user_email_error_email));
        } else {
            // Clearing the error with an empty string removes the message left by an earlier
            // invalid entry.
            emailInputLayout.setError("");
            if (!AppUtils.isNetworkAvailable(GetUserEmailActivity.this)) {
                Snackbar
                        .make(coordinatorLayout, R.string.activity_get_user_email_enable_internet, Snackbar.LENGTH_LONG)
                        .show();
            } else {
                // The paid and unlocked flags read in registerEmail come from the license, so it
                // is loaded before the request is built.
                if (!LicenseManager.isLoaded()) {
                    // If the license has not been loaded yet
                    LicenseManager.load(this, new LicenseManager.StartupCallback() {
                        @Override
                        public void onStartup() {
                            // Send to the server the user email
                            registerEmail(email);
                        }
                    });
                } else {
                    // Send to the server the user email
                    registerEmail(email);
                }
            }
        }
    }

    /**
     * Checks if {@code email} have a valid domain.<br/>
     * This method parses the tld of {@code email} and matches it to see if it corresponds to a valid tld or not.<br/>
     * It also checks the most common typos in the domain names. For example, if the email is "john.doe@gmal.com", this method will return false, because "gmal" is a typo for "gmail".
     *
     * @param email The email to be checked.
     * @return True if the email domain is valid, else false.
     */
    private boolean isEmailDomainValid(String email) {
        // Only the text after the first "@" is used as the domain; an address without "@" passes
        // this check, since the EMAIL_ADDRESS pattern runs first.
        String splitedEmail[] = email.split("@");
        if (splitedEmail.length > 1) {
            // The email address contains a domain part
            splitedEmail = splitedEmail[1].split("\\.");
            if (splitedEmail.length > 1) {
                // The domain contains at least a main domain and a top level domain
                String mainDomain = splitedEmail[0];
                String topLevelDomain = splitedEmail[splitedEmail.length - 1];
                boolean match = false;

                // Parse the valid top level domains database and try to find a match
                for (String tld : TopLevelDomainsHolder.domains) {
                    if (tld.compareToIgnoreCase(topLevelDomain) == 0) {
                        match = true;
                        break;
                    }
                }

                // An unknown top level domain fails the whole check, before the typo list is even
                // looked at.
                if (!match) {
                    return false;
                }

                // Check if the main domain is a most common for typo
                String typoMainDomains[] = new String[]{"gmali", "gmial", "gamil", "gmil", "gmal", "gimail", "gmeil", "gemail", "gamail", "gmaio", "hitmail", "htmail", "yaho"};
                for (String typoDomain : typoMainDomains) {
                    if (mainDomain.compareToIgnoreCase(typoDomain) == 0) {
                        return false;
                    }
                }

                return true;
            }
            // A domain with no dot is accepted here; the earlier pattern check decides whether
            // such an address is allowed at all.
            return true;
        }
        return true;
    }

    /**
     * Register the email to the server.
     *
     * @param email The email to register.
     */
    private void registerEmail(String email) {
        // Installation date, in seconds since January 1, 1970, midnight UTC
        long installationDate = getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getLong(getString(R.string.preferences_key_main_activity_installation_date), 0) / 1000;

        // Lang
        String lang = Locale.getDefault().getLanguage();
        // An empty language code falls back to "en", so the "lang" parameter is never empty.
        lang = lang.isEmpty() ? "en" : lang;

        // Paid
        int paid = 0;
        if (LicenseManager.isPaid()) {
            paid = 1;
        } else if (LicenseManager.isUnlocked()) {
            paid = 2;
        }

        // Send the email
        new UserRegistrationTask().execute(new String[]{
                // The course server, unless a setting points elsewhere
                PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.preferences_key_course_server_url),
                        "https://app.workout-tracker.example/new_user.php"),
                email,
                String.valueOf(installationDate),
                lang,
                String.valueOf(paid)
        });
    }

    /**
     * The raw AsyncTask type is used, so parameters and result go through Object casts;
     * doInBackground must return an Integer, or the cast in onPostExecute fails.
     */
    private class UserRegistrationTask extends AsyncTask {
        private final String successResponse = "OK";
        private final String alreadyExistResponse = "ALREADY EXIST";

        private String email;
        /**
         * These flags are written on the background thread and read in showResult on the main
         * thread, after doInBackground has returned.
         */
        private boolean registered = false;
        private boolean alreadyRegistered = false;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Integer) o);
        }

        /**
         * This method shows the result to the user.
         *
         * @param messageToUse A resource ID of the message to show to the user, or -1 to show nothing.
         */
        protected void showResult(Integer messageToUse) {
            if (messageToUse != -1) {
                Snackbar.make(coordinatorLayout, messageToUse, Snackbar.LENGTH_LONG).show();
            }
            // The e-mail is saved only after the server confirms it, so the next onCreate fills it
            // into the input and skips the keyboard.
            if (registered) {
                submitButton.setText(alreadyRegistered ? R.string.activity_get_user_email_button_already_registered : R.string.activity_get_user_email_button_registered);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(getString(R.string.preferences_key_user_email_for_course), email).apply();
            } else {
                // On any failure the button is enabled again, which undoes the disabling done in
                // onPreExecute.
                submitButton.setEnabled(true);
                submitButton.setText(R.string.activity_get_user_email_button);
            }
            super.onPostExecute(messageToUse);
        }

        /**
         * Registers the email to the server.
         *
         * @param strings <ol start="0">
         *                <li>The URL of the server where to make the HTTP request;</li>
         *                <li>The email to send;</li>
         *                <li>The installation date, in seconds since January 1, 1970, midnight UTC;</li>
         *                <li>The language code of the default locale in effect on this device.</li>
         *                <li>The constant integer (1 for paid, 2 for unlocked, else 0) corresponding with the paid status of the user.</li>
         *                </ol>
         * @return The result of the operation in a resource ID message (you can find this message in "strings.xml"), or -1 if the URL cannot be built.
         */
        protected Integer sendRegistration(String... strings) {
            // -1 means nothing is shown; it is kept only when the URL cannot be built.
            int messageToShow = -1;

            URL url;
            HttpURLConnection urlConnection = null;
            try {
                email = strings[1];
                // The "i" parameter is to be sure than each request with the same parameters are not cached
                url = new URL(strings[0] + "?email=" + URLEncoder.encode(email, "UTF-8") + "&installation_date=" + strings[2] + "&lang=" + strings[3] + "&p=" + strings[4] + "&i=" + UUID.randomUUID().toString());
            } catch (IOException e) {
                e.printStackTrace();
                return messageToShow;
            }
            try {
                urlConnection = (HttpURLConnection) url.openConnection();

                switch (urlConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        try {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String inputLine = bufferedReader.readLine();
                            bufferedReader.close();
                            // An empty body is a failure like any other answer.
                            if (inputLine == null) inputLine = "";

                            // Only the first line of the body is read, and it is matched by
                            // prefix, so "OK" followed by more text still counts as success.
                            if (inputLine.startsWith(successResponse)) {
                                registered = true;
                                messageToShow = R.string.activity_get_user_email_success_message;
                            } else if (inputLine.startsWith(alreadyExistResponse)) {
                                registered = true;
                                alreadyRegistered = true;
                                messageToShow = R.string.activity_get_user_email_success_already_exist;
                            } else {
                                messageToShow = R.string.activity_get_user_email_error_cannot_subscribe;
                            }
                        } catch (IOException e) {
                            messageToShow = R.string.activity_get_user_email_error_cannot_subscribe;

                        } finally {
                            urlConnection.disconnect();
                        }
                        break;
                    default:
                        // Any status other than 200, redirects included, is reported as the server
                        // being unreachable.
                        messageToShow = R.string.activity_get_user_email_error_cannot_reach_server;
                        break;
                }
            } catch (IOException e) {
                messageToShow = R.string.activity_get_user_email_error_cannot_reach_server;

            } finally {
                // On the 200 path the connection was already disconnected in the inner finally, so
                // disconnect runs twice there.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return messageToShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled while the request runs so repeated taps cannot start a second registration.
            submitButton.setEnabled(false);
            submitButton.setText(R.string.activity_get_user_email_button_registering);
        }
    }
}
