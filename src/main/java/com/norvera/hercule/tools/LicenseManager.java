package com.norvera.hercule.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The licence state, kept in preferences: paid (a verified purchase) or unlocked (a valid tester
 * code). Checking or loading reads it, then calls back.
 */
public class LicenseManager {
    private static final String PREFERENCES = "license";
    private static boolean loaded = false;
    private static boolean paid = false;
    private static boolean unlocked = false;

    public enum LicenseStatus {
        UNPAID_USER,
        PAID_USER
    }

    /** Told when the licence state has been read. */
    public interface StartupCallback {
        default void onComplete() {
        }

        default void onStartup() {
        }
    }

    private static void read(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        paid = preferences.getBoolean("paid", false);
        unlocked = preferences.getBoolean("unlocked", false);
        loaded = true;
    }

    /** Reads the licence state at start, then calls onComplete. */
    public static void check(Context context, StartupCallback callback) {
        read(context);
        callback.onComplete();
    }

    /** Reads the licence state, then calls onStartup. */
    public static void load(Context context, StartupCallback callback) {
        read(context);
        callback.onStartup();
    }

    /** Keeps the state set since it was read. */
    static void save(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("paid", paid).putBoolean("unlocked", unlocked).apply();
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isPaid() {
        return paid;
    }

    public static boolean isUnlocked() {
        return unlocked;
    }

    public static void setUnlocked(boolean value) {
        unlocked = value;
    }

    public static void setLicenseStatus(LicenseStatus status) {
        paid = status == LicenseStatus.PAID_USER;
    }
}
