package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hints and tips that the user has already seen or dismissed, kept in the preferences.
 */
public class AppSettings {
    private static AppSettings instance;
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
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
}
