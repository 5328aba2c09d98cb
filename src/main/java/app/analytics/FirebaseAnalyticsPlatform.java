/*
 * Wires Firebase Analytics into the a_2 base class. h obtains the FirebaseAnalytics instance, and
 * l, m and n forward the user id, user properties and events to it. h must run before l, m or n,
 * because they use the analytics field, which is null until h runs. i returns true for any
 * application, and j and k do nothing with their events.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zipoapps.blytics.a_2;

import app.event.AnalyticsEvent;
import app.logging.Logger;

public class FirebaseAnalyticsPlatform extends a_2 {

    /**
     * Set only in h, so it is null until h has run.
     */
    private FirebaseAnalytics analytics;

    @Override
    public int e() {
        return 25;
    }

    @Override
    public String f() {
        return "Firebase";
    }

    @Override
    @SuppressLint("MissingPermission")
    public void h(@NonNull Application application, boolean isDebugging) {
        super.h(application, isDebugging);

        analytics = FirebaseAnalytics.getInstance(application);

        Logger.tag("FirebasePlatform").log("Initialized");
    }

    @Override
    public boolean i(@NonNull Application application) {
        return true;
    }

    @Override
    public void j(AnalyticsEvent event) {
    }

    @Override
    public void k(AnalyticsEvent event) {
    }

    @Override
    public void l(@NonNull String name) {
        // Values are limited to 36 characters
        if (name.length() > 36) {
            // A 40-character name keeps its first 36 characters and drops the last 4.
            name = name.substring(0, 36);
        }
        analytics.setUserId(name);
    }

    @Override
    public void m(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    @Override
    public void n(@NonNull String event, @NonNull Bundle parameters) {
        // Firebase receives the bundle returned by the inherited d called with 100, not the
        // original parameters.
        analytics.logEvent(event, d(parameters, 100));
    }
}
