package encoders;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface for an object encoder that knows how to encode objects.
 * 用于对象编码器的接口，该编码器知道如何对对象进行编码。
 */
public interface ObjectEncoder {
    /**
     * 将给定对象编码到Writer中
     */
    void writeTo(@NonNull Object obj, @NonNull Writer writer) throws IOException;

    /**
     * 将对象编码为字符串
     */
    @NonNull
    String encode(@NonNull Object obj);
}
