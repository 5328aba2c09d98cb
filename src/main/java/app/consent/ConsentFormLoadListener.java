package app.consent;

import androidx.annotation.NonNull;

/**
 * Callback invoked when a consent form has been loaded.
 */
public interface ConsentFormLoadListener {

    /**
     * The loaded form is passed as a ConsentFormListeners instance.
     */
    void onConsentFormLoadSuccess(@NonNull ConsentFormListeners consentForm);
}
