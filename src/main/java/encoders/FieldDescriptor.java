package encoders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Metadata representing properties of a field of a given object type.
 * FieldDescriptor is composed of a name and list of properties represent as
 * {@link Annotation annotations}.
 * <p>
 * 元数据表示特定对象类型的字段属性。
 * FieldDescriptor由一个名称和表示为的属性列表组成
 * {@link Annotation annotations}.
 */


public final class FieldDescriptor {

    /**
     * If you need to create a FieldDescriptor, use {@link #builder(String)} or {@link #of(String)}.
     */


    @NonNull
    public static Builder builder(@NonNull String name) {
        return new Builder(name);
    }

    /**
     * Create for simple names.
     */

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    /**
     * Name and properties together define equality and the hash, so two descriptors with the same
     * name but different annotations differ.
     */
    private final String name;
    /**
     * Keyed by annotation type, so each annotation type holds at most one value; the map is either
     * the shared empty map or an unmodifiable copy.
     */
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Returns name of this field.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Returns a particular property registered for a given {@link Annotation} type or null.
     * <p>
     * {@link Annotation}类型或null为给定的注册的特定属性。
     */
    @Nullable

    public <T extends Annotation> T getAnnotation(@NonNull Class<T> annotationType) {
        // The cast holds because addAnnotation stores each annotation under its own
        // annotationType().
        return (T) properties.get(annotationType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Only the annotation values are printed, since each key is just the type of its value.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }

    /**
     * FieldDescriptor builder.
     */
    public static final class Builder {
        private final String name;
        /**
         * Stays null until the first annotation is added, so descriptors without properties share
         * the empty map.
         */
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build() {
            return new FieldDescriptor(
                    name,
                    properties == null
                            ? Collections.emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        /**
         * Adds a property to a FieldDescriptor.
         * <p>
         * 将属性添加到FieldDescriptor.
         */
        @NonNull

        public <T extends Annotation> Builder addAnnotation(@NonNull T p) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first.
            properties.put(p.annotationType(), p);
            return this;
        }
    }
}
