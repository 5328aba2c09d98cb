/*
 * Declares two ways to register a listener for events of a given class, one also taking an
 * Executor.
 */
package app.events;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public interface EventBus {
    <T> void subscribe(@NonNull Class<T> eventType, @NonNull Executor executor, @NonNull Listener<? super T> listener);

    <T> void subscribe(@NonNull Class<T> eventType, @NonNull Listener<? super T> listener);
}
