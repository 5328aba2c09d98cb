// Stand-in for the premium/ads SDK's entry point (billing and ads are not rebuilt): it ignores the
// configuration, and the user has no purchase.
package com.zipoapps.premiumhelper;

import android.app.Application;

import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public class PremiumHelper {
    private static PremiumHelper instance;

    /** Initializes the helper once, at application start. */
    public static void P(Application application, PremiumHelperConfiguration configuration) {
        instance = new PremiumHelper();
    }

    public static PremiumHelper getInstance() {
        return instance;
    }

    public boolean hasActivePurchase() {
        return false;
    }
}
