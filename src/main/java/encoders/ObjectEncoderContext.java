/*
 * Declares where an encoder puts an object's fields: each add method pairs a FieldDescriptor with
 * a value and returns a context, so calls can be chained.
 */
package encoders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Context to which the fields of an object are added during encoding.
 * 编码时添加对象字段的上下文的接口。
 */
public interface ObjectEncoderContext {

    @NonNull
    ObjectEncoderContext addLong(@NonNull FieldDescriptor field, long value) throws IOException;

    @NonNull
    ObjectEncoderContext addInt(@NonNull FieldDescriptor field, int value) throws IOException;

    @NonNull
    ObjectEncoderContext addBoolean(@NonNull FieldDescriptor field, boolean value) throws IOException;

    /**
     * Only this adder marks its value nullable, so a null field may be passed here.
     */
    @NonNull
    ObjectEncoderContext addObject(@NonNull FieldDescriptor field, @Nullable Object value) throws IOException;
}
