package encoders;

import androidx.annotation.NonNull;

/**
 * Thrown when a problem is encountered during encoding.
 * <p>
 * 在编码时遇到问题时抛出。
 */
public final class EncodingException extends RuntimeException {

    /**
     * Used when encoding fails without an underlying exception.
     */
    public EncodingException(@NonNull String message) {
        super(message);
    }

    public EncodingException(@NonNull String message, @NonNull Exception cause) {
        super(message, cause);
    }
}
