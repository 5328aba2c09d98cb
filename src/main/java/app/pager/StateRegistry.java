/*
 * Keyed store of Snapshot values, backed by an ArrayMap unless another map is supplied. putEntry
 * overwrites any entry with the same key. getEntry casts to whatever type the caller expects, so a
 * mismatched type fails with ClassCastException only where the result is used as that type.
 */
package app.pager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Map;

public class StateRegistry {
    private final int capacity;

    @NonNull
    private final Map<String, Snapshot> entries;

    StateRegistry(final int capacity) {
        this(capacity, new ArrayMap<>());
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Snapshot> T getEntry(@NonNull final String key) {
        return (T) this.entries.get(key);
    }

    @NonNull Map<String, Snapshot> getEntries() {
        return entries;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public <T extends Snapshot> void putEntry(@NonNull String key, @NonNull T entry) {
        this.entries.put(key, entry);
    }

    StateRegistry(int capacity, @NonNull Map<String, Snapshot> entries) {
        this.capacity = capacity;
        this.entries = entries;
    }

    public interface Snapshot {
    }
}
