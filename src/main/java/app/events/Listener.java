/*
 * Callback receiving each event, wrapped in an Event typed to match the listener.
 */
package app.events;

import androidx.annotation.NonNull;

public interface Listener<T> {
    void onEvent(@NonNull Event<T> event);
}
