/*
 * Shows the settings screen: the activity applies the theme, places PreferencesFragment in its
 * container and treats the action bar home item as Back. The fragment builds the preference tree
 * from XML, finds each preference by a key held in string resources, routes five action entries to
 * ActivityUtils, and writes summaries from the stored values. While resumed it listens to the
 * default shared preferences, refreshing the matching summary, recreating the activity for display
 * mode or appearance changes and telling BackupManager after each change. The upgrade entry and
 * the contact entry's title follow premium status on every resume.
 */
package com.norvera.hercule;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.base.BaseActivity;

import app.util.FormatUtils;

import helpers.ActivityUtils;

public class PreferencesActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        ActivityUtils.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply theme
        FormatUtils.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new PreferencesFragment()).commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings);
            // Shows the up arrow, which onOptionsItemSelected handles as Back.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActivityUtils.onActivityCreated(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The summary methods use resources and the preference fields, so they work only after
     * onCreatePreferences has filled them.
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        // Preferences
        private Preference upgradePreference;
        private Preference feedbackPreference;
        private ListPreference recordPreference;
        private Resources resources;
        private EditTextPreference profileNamePreference;
        private ListPreference durationPreference;
        private ListPreference dateFormatPreference;
        private ListPreference startPreference;
        private ListPreference themePreference;
        private ListPreference languagePreference;
        private ListPreference appearancePreference;
        /**
         * Created at the end of onCreatePreferences and notified from onSharedPreferenceChanged
         * after every change.
         */
        private BackupManager backupManager;

        /**
         * Handlers for action-only entries; each returns false, telling the preference framework
         * the click was not consumed.
         */
        private boolean showUpgrade(Preference preference) {
            ActivityUtils.showUpgrade(getActivity(), "settings");
            return false;
        }

        private boolean contactUs(Preference preference) {
            ActivityUtils.contactUs(getActivity());
            return false;
        }

        private boolean showLanguageDialog(Preference preference) {
            ActivityUtils.showLanguageDialog(getChildFragmentManager());
            return false;
        }

        private boolean managePurchases(Preference preference) {
            ActivityUtils.managePurchases((AppCompatActivity) getActivity());
            return false;
        }

        private boolean supportUs(Preference preference) {
            ActivityUtils.supportUs((AppCompatActivity) getActivity());
            return false;
        }

        private void updateDurationSummary(String value) {
            // The value is a whole number of minutes stored as a string; e.g. "30" gives the
            // duration title, a space, then R.string.duration_summary formatted with 30.
            int minutes = Integer.parseInt(value);

            // Update summary
            String summary = resources.getString(R.string.duration) + " ";
            summary += resources.getString(R.string.duration_summary, minutes);
            durationPreference.setSummary(summary);
        }

        private void updateProfileNameSummary(String value) {
            // An empty name leaves the title followed by a space; otherwise the name goes on a new
            // line in angle brackets, e.g. "abc" gives the title, a space, then a line reading
            // "<abc>".
            String profileName = value.length() == 0 ? "" : "\n<" + value + ">";
            String summary = resources.getString(R.string.profile_name) + " " + profileName;
            profileNamePreference.setSummary(summary);
        }

        /**
         * Guarded because getActivity returns null while the fragment is detached; recreate
         * rebuilds the activity so the newly applied theme takes effect.
         */
        private void recreateActivity() {
            // Apply theme settings
            if (getActivity() != null) {
                FormatUtils.applyTheme(getActivity());
                getActivity().recreate();
            }
        }

        private void updateThemeSummary(String value) {
            // Update summary
            String summary = resources.getStringArray(R.array.entries_theme_preference)[Integer.parseInt(value)];
            themePreference.setSummary(summary);
        }

        private void updateLanguageSummary(String value) {
            // Update summary
            String summary = resources.getStringArray(R.array.entries_language_preference)[Integer.parseInt(value)];
            languagePreference.setSummary(summary);
        }

        /**
         * The stored value itself is used as the summary.
         */
        private void updateDateFormatSummary(String value) {
            // Update summary
            dateFormatPreference.setSummary(value);
        }

        /**
         * Besides writing the summary, reapplies the theme to the fragment's context; on a change,
         * onSharedPreferenceChanged then recreates the activity.
         */
        private void updateAppearanceSummary(String value) {
            // Update summary
            String summary = resources.getStringArray(R.array.entries_appearance_preference)[Integer.parseInt(value)];
            appearancePreference.setSummary(summary);

            // Apply theme settings
            if (getContext() != null) FormatUtils.applyTheme(getContext());
        }

        private void updateStartSummary(String value) {
            // Same minute handling as the duration summary, but under the delay title; e.g. "5"
            // gives the delay title, a space, then R.string.duration_summary formatted with 5.
            int minutes = Integer.parseInt(value);

            // Update summary
            String summary = resources.getString(R.string.delay_before_starting) + " ";
            summary += resources.getString(R.string.duration_summary, minutes);
            startPreference.setSummary(summary);
        }

        /**
         * The stored value itself is used as the summary.
         */
        private void updateRecordSummary(String value) {
            recordPreference.setSummary(value);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.preferences, rootKey);

            // Resources are needed for every key lookup below, so this assignment must come first.
            resources = getResources();

            // Get a reference to the preferences
            upgradePreference = findPreference(resources.getString(R.string.KEY_UPGRADE_TO_PREMIUM_PREFERENCE));
            feedbackPreference = findPreference(resources.getString(R.string.KEY_CONTACT_US_PREFERENCE));
            Preference localeDialogPreference = findPreference(resources.getString(R.string.KEY_CHANGE_LANGUAGE_PREFERENCE));
            Preference premiumPreference = findPreference(resources.getString(R.string.KEY_MANAGE_YOUR_PURCHASE_PREFERENCE));
            Preference supportPreference = findPreference(resources.getString(R.string.KEY_SUPPORT_US_PREFERENCE));

            // Register event handlers
            upgradePreference.setOnPreferenceClickListener(this::showUpgrade);
            feedbackPreference.setOnPreferenceClickListener(this::contactUs);
            localeDialogPreference.setOnPreferenceClickListener(this::showLanguageDialog);
            premiumPreference.setOnPreferenceClickListener(this::managePurchases);
            supportPreference.setOnPreferenceClickListener(this::supportUs);

            // Get preferences
            profileNamePreference = findPreference(resources.getString(R.string.KEY_PROFILE_NAME_PREFERENCE));
            durationPreference = findPreference(resources.getString(R.string.KEY_TRAINING_DURATION_PREFERENCE));
            recordPreference = findPreference(resources.getString(R.string.KEY_DISTANCE_RECORD_PREFERENCE));
            dateFormatPreference = findPreference(resources.getString(R.string.KEY_DATE_FORMAT_PREFERENCE));
            startPreference = findPreference(resources.getString(R.string.KEY_DELAY_BEFORE_STARTING_PREFERENCE));
            themePreference = findPreference(resources.getString(R.string.KEY_THEME_PREFERENCE));
            languagePreference = findPreference(resources.getString(R.string.KEY_LANGUAGE_PREFERENCE));
            appearancePreference = findPreference(resources.getString(R.string.KEY_APPEARANCE_PREFERENCE));

            // Get their summary
            updateProfileNameSummary(profileNamePreference.getText());
            // Summaries are written once here from the stored values, and afterwards only from
            // onSharedPreferenceChanged.
            updateDurationSummary(durationPreference.getValue());
            updateRecordSummary(recordPreference.getValue());
            updateDateFormatSummary(dateFormatPreference.getValue());
            updateStartSummary(startPreference.getValue());
            updateThemeSummary(themePreference.getValue());
            updateLanguageSummary(languagePreference.getValue());
            updateAppearanceSummary(appearancePreference.getValue());

            // Get an instance of BackupManager class. Used for backups operations
            backupManager = new BackupManager(getContext());
        }

        @Override
        public void onPause() {
            super.onPause();
            // Paired with registration in onResume, so the listener is active only while the
            // fragment is resumed.
            PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            // Premium status is checked again on every resume, so a change made elsewhere shows
            // when the screen comes back.
            super.onResume();

            // Listen for preference changes
            PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);

            // Display or hide "Upgrade to premium" preference, depending on user's premium status
            if (ActivityUtils.isPremium()) {
                // Hide the preference
                upgradePreference.setVisible(false);
                // Change title of "Contact us" preference
                feedbackPreference.setTitle(getString(R.string.send_feedback));
            } else {
                // Show the preference
                upgradePreference.setVisible(true);
                // Change title of "Contact us" preference
                feedbackPreference.setTitle(getString(R.string.contact_us));
            }
        }

        /**
         * Only the first matching branch runs; most keys are compared ignoring case, display mode
         * and appearance exactly. Display mode only recreates the activity, while appearance
         * updates its summary, which reapplies the theme, then recreates.
         * backupManager.dataChanged runs for every key, matched or not.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Find the changed preference and update its summary
            if (key.equalsIgnoreCase(resources.getString(R.string.KEY_PROFILE_NAME_PREFERENCE)))
                updateProfileNameSummary(profileNamePreference.getText());
            else if (key.equalsIgnoreCase(resources.getString(R.string.KEY_TRAINING_DURATION_PREFERENCE)))
                updateDurationSummary(durationPreference.getValue());
            else if (key.equalsIgnoreCase(resources.getString(R.string.KEY_DISTANCE_RECORD_PREFERENCE)))
                updateRecordSummary(recordPreference.getValue());
            else if (key.equalsIgnoreCase(resources.getString(R.string.KEY_DATE_FORMAT_PREFERENCE)))
                updateDateFormatSummary(dateFormatPreference.getValue());
            else if (key.equalsIgnoreCase(resources.getString(R.string.KEY_DELAY_BEFORE_STARTING_PREFERENCE)))
                updateStartSummary(startPreference.getValue());
            else if (key.equalsIgnoreCase(resources.getString(R.string.KEY_THEME_PREFERENCE)))
                updateThemeSummary(themePreference.getValue());
            else if (key.equalsIgnoreCase(resources.getString(R.string.KEY_LANGUAGE_PREFERENCE)))
                updateLanguageSummary(languagePreference.getValue());
            else if (key.equals(resources.getString(R.string.KEY_DISPLAY_MODE_PREFERENCE)))
                recreateActivity();
            else if (key.equals(resources.getString(R.string.KEY_APPEARANCE_PREFERENCE))) {
                // Apply theme settings
                updateAppearanceSummary(appearancePreference.getValue());
                // Recreating after updateAppearanceSummary has applied the theme rebuilds the
                // screen with it; skipped if the fragment is detached.
                if (getActivity() != null) getActivity().recreate();
            }

            // Notify backupManager that a preference is changed
            backupManager.dataChanged();
        }
    }
}
