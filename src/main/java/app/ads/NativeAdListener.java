/*
 * Callback base for native ad loading: subclasses must handle a loaded native ad, while the load,
 * display and failure hooks default to no-ops.
 */
package app.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

public abstract class NativeAdListener {
    public abstract void onNativeAdLoaded(MaxNativeAdLoader loader, MaxAd ad);
    public void onAdLoaded(MaxAd ad) {}
    public void onAdDisplayed(MaxAd ad) {}
    public void onAdLoadFailed(String adUnitId, MaxError error) {}
}
