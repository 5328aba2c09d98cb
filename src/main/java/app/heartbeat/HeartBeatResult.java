package app.heartbeat;

import com.google.auto.value.AutoValue;

import java.util.List;

/** Heartbeat data: a user agent and its used dates. */
@AutoValue
public abstract class HeartBeatResult {

    /** Creates heartBeats result. */
    public static HeartBeatResult create(
            String userAgent, List<String> usedDates) {
        // Both arguments must be non-null, or the constructor throws NullPointerException.
        return new AutoValueHeartBeatResult(userAgent, usedDates);
    }

    public abstract List<String> usedDates();

    public abstract String userAgent();
}
