// Stand-in for the premium/ads SDK's configuration (billing and ads are not rebuilt). The builder
// keeps the names the app calls it by; the values are ignored.
package com.zipoapps.premiumhelper.configuration.appconfig;

import com.zipoapps.ads.config.AdManagerConfiguration;

import rating.RatePrompt;

public class PremiumHelperConfiguration {

    /** The builder. */
    public static class a_2 {

        public a_2(boolean debug) {
        }

        /** Rate dialog mode. */
        public a_2 h(RatePrompt.Mode mode) {
            return this;
        }

        /** Layout of the first premium offer. */
        public a_2 s(int layout) {
            return this;
        }

        /** Layout of the premium offer shown at a relaunch. */
        public a_2 j(int layout) {
            return this;
        }

        /** Layout of the one-time offer shown at a relaunch. */
        public a_2 i(int layout) {
            return this;
        }

        /** The app's main screen. */
        public a_2 f(Class<?> activityClass) {
            return this;
        }

        public a_2 a(AdManagerConfiguration admob, Object other) {
            return this;
        }

        /** Test ads. */
        public a_2 u(boolean useTestAds) {
            return this;
        }

        /** Seconds between two interstitial ads. */
        public a_2 o(long seconds) {
            return this;
        }

        /** Seconds between two happy moments. */
        public a_2 l(long seconds) {
            return this;
        }

        /** Product of the main offer. */
        public a_2 e(String sku) {
            return this;
        }

        /** Terms and conditions address. */
        public a_2 t(String url) {
            return this;
        }

        /** Privacy policy address. */
        public a_2 g(String url) {
            return this;
        }

        /** Exit confirmation ads. */
        public a_2 r(boolean show) {
            return this;
        }

        public PremiumHelperConfiguration d() {
            return new PremiumHelperConfiguration();
        }
    }
}
