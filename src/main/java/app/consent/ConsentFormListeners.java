package app.consent;

import androidx.annotation.Nullable;

public interface ConsentFormListeners {

    /**
     * Callback invoked with a consent form error.
     */
    interface OnFormErrorListener {
        /**
         * The error argument may be null, so implementations must check before reading it.
         */
        void onError(@Nullable FormError resultInfo);
    }
}
