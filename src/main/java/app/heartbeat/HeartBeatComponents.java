/*
 * Wraps an empty anonymous HeartBeatComponent in a Component registered under the
 * HeartBeatComponent class.
 */
package app.heartbeat;

import app.components.Component;

/** Provides the heartbeat component. */
public class HeartBeatComponents {

    public static Component<?> component() {
        return Component.of(
                new HeartBeatComponent() {},
                HeartBeatComponent.class
        );
    }
}
