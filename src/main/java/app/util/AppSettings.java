/*
 * Keeps one-time interface flags as booleans in a private preferences file named app_settings,
 * reached through one shared instance. Every getter reads its key with false as the default, so a
 * flag that was never written reads as not seen or not dismissed. Setters save with apply(), which
 * updates the in-memory preferences at once and writes to disk in the background, so a getter
 * called right after a setter already sees the new value. The two highlight getters read the same
 * key that setGroupHintPending writes.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hints and tips that the user has already seen or dismissed, kept in the preferences.
 */
public class AppSettings {
    /**
     * Created by the first getInstance call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static AppSettings instance;
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        // The application context is used so the long-lived instance does not keep the calling
        // screen alive.
        preferences = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null)
            instance = new AppSettings(context);
        return instance;
    }

    public boolean isUseHintDismissed() {
        return preferences.getBoolean("use_hint_dismissed", false);
    }

    public void setUseHintDismissed(boolean dismissed) {
        preferences.edit().putBoolean("use_hint_dismissed", dismissed).apply();
    }

    public boolean isSwipeHintShown() {
        return preferences.getBoolean("swipe_hint_shown", false);
    }

    public void setSwipeHintShown(boolean shown) {
        preferences.edit().putBoolean("swipe_hint_shown", shown).apply();
    }

    public boolean isTutorialPanelShown() {
        return preferences.getBoolean("tutorial_panel_shown", false);
    }

    public void setTutorialPanelShown(boolean shown) {
        preferences.edit().putBoolean("tutorial_panel_shown", shown).apply();
    }

    public boolean isTipDismissed() {
        return preferences.getBoolean("tip_dismissed", false);
    }

    public void setTipDismissed(boolean dismissed) {
        preferences.edit().putBoolean("tip_dismissed", dismissed).apply();
    }

    public boolean isHeaderDismissed() {
        return preferences.getBoolean("header_dismissed", false);
    }

    public void setHeaderDismissed(boolean value) {
        preferences.edit().putBoolean("header_dismissed", value).apply();
    }

    public boolean isGroupHintSeen() {
        return preferences.getBoolean("group_hint_seen", false);
    }

    public void setGroupHintSeen(boolean value) {
        preferences.edit().putBoolean("group_hint_seen", value).apply();
    }

    public boolean isHintDismissed() {
        return preferences.getBoolean("hint_dismissed", false);
    }

    public void setHintDismissed(boolean value) {
        preferences.edit().putBoolean("hint_dismissed", value).apply();
    }

    /** While the hint on groups waits to be seen, the group and check-button highlights stay off. */
    public void setGroupHintPending(boolean pending) {
        preferences.edit().putBoolean("group_hint_pending", pending).apply();
    }

    public boolean isCheckButtonHighlightDisabled() {
        // Reads the same key as isGroupHighlightDisabled, so setGroupHintPending(true) makes both
        // return true until it is set back to false.
        return preferences.getBoolean("group_hint_pending", false);
    }

    public boolean isGroupHighlightDisabled() {
        return preferences.getBoolean("group_hint_pending", false);
    }
}
