/*
 * Holds an activity, its default shared preferences and an editor on them opened at construction,
 * together with the preference key string for whether storage permissions were asked once.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A helper class to manage ask storage permissions prefs
 */
public class StoragePermissionPrefs {

    private final String askedOnceKey = "storage_permissions_asked_once";

    private Activity activity;
    private SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public StoragePermissionPrefs(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = prefs.edit();
    }
}
