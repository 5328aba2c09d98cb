package app.consent;

import androidx.annotation.NonNull;

/** Holds an error code and message of a consent form. */
public class FormError {
    /**
     * Both fields are set once in the constructor and never change.
     */
    private final int code;
    private final String message;

    public FormError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }
}
