package com.norvera.hercule.tools;

import android.content.Context;

/**
 * Keeps the licence state after it changed: a purchase (apply) or a tester code (refresh).
 */
public class PaidUserUtils {

    public static void applyPaidStatus(Context context) {
        LicenseManager.save(context);
    }

    public static void refreshPaidStatus(Context context) {
        LicenseManager.save(context);
    }
}
