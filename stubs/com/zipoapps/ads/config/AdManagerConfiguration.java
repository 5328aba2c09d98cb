// Stand-in for the premium/ads SDK's ad configuration (ad services are not rebuilt): the ad unit
// ids it is given are ignored, and no ads show.
package com.zipoapps.ads.config;

public class AdManagerConfiguration {

    public static class Builder {

        public Builder bannerAd(String id) {
            return this;
        }

        public Builder interstitialAd(String id) {
            return this;
        }

        public Builder rewardedAd(String id) {
            return this;
        }

        public Builder nativeAd(String id) {
            return this;
        }

        public Builder exitBannerAd(String id) {
            return this;
        }

        public Builder exitNativeAd(String id) {
            return this;
        }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration();
        }
    }
}
