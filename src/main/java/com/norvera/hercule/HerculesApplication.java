/*
 * Sets up the application at startup. After the base class has run, it locks orientation, builds
 * an ad configuration from ad unit ids in string resources, and wraps it in a PremiumHelper
 * configuration with MainActivity as the main screen. It then passes this application and that
 * configuration to PremiumHelper.
 */
package com.norvera.hercule;

import com.norvera.hercule.tools.HerculeApplication;

import com.zipoapps.ads.config.AdManagerConfiguration;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import rating.RatePrompt;

import helpers.ActivityUtils;

/** Base Application class. It configures ads and premium features. */
public class HerculesApplication extends HerculeApplication {

  @Override
  public void onCreate() {
    super.onCreate();

    setupPremiumHelper();
  }

  private void setupPremiumHelper() {
    ActivityUtils.lockOrientation();

    // The exit banner and exit native slots reuse the same resource ids as the regular banner and
    // native ads.
    AdManagerConfiguration adManagerConfiguration =
        new AdManagerConfiguration.Builder()
            .bannerAd(getString(R.string.AD_ID_BANNER))
            .interstitialAd(getString(R.string.AD_ID_INTERSTITIAL))
            .rewardedAd(getString(R.string.AD_ID_REWARDED))
            .nativeAd(getString(R.string.AD_ID_NATIVE))
            .exitBannerAd(getString(R.string.AD_ID_BANNER))
            .exitNativeAd(getString(R.string.AD_ID_NATIVE))
            .build();

    PremiumHelperConfiguration configuration =
        new PremiumHelperConfiguration.a_2(false)
            .h(RatePrompt.Mode.VALIDATE_INTENT)
            .s(2131558460)
            .j(2131558450)
            .i(2131558451)
            .f(MainActivity.class)
            .a(adManagerConfiguration, null)
            .u(false)
            .o(20L)
            .l(120L)
            .e(getString(2131952136))
            .t(getString(2131952792))
            .g(getString(2131952696))
            .r(true)
            .d();

    // This runs from onCreate after super.onCreate(), so the base application is initialised
    // before the helper receives the configuration.
    PremiumHelper.P(this, configuration);
  }
}
