package encoders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * A value encoder context.
 * 值编码器的上下文。
 */
public interface ValueEncoderContext {

    /**
     * Encodes a string value.
     */
    @NonNull
    ValueEncoderContext addString(@Nullable String str) throws IOException;

    /**
     * Embeds a primitive boolean value.
     */
    @NonNull
    ValueEncoderContext addBoolean(boolean b) throws IOException;
}
