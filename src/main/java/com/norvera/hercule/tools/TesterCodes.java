package com.norvera.hercule.tools;

import android.content.Context;

/**
 * The trial period and the tester codes that unlock the app. No tester code is made here, so no
 * code is valid.
 */
public class TesterCodes {
    private static final int TRIAL_PERIOD_DAYS = 30;

    /** Days of the trial period. */
    public static int getTrialPeriodDuration(Context context) {
        return TRIAL_PERIOD_DAYS;
    }

    public static boolean isValid(Context context, String code) {
        return false;
    }

    public static void setUnlocked(Context context, boolean unlocked) {
        LicenseManager.setUnlocked(unlocked);
        LicenseManager.save(context);
    }
}
