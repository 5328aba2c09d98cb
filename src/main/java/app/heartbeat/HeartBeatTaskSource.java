/*
 * Exposes one asynchronous Task that yields a heartbeat string.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatTaskSource {
    /** Gets heartBeatsTask task. */
    Task<String> getTask();
}
