// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). The tracker keeps the hits it is sent, and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker configured by the given xml resource. */
    public Tracker newTracker(int configuration) {
        return new Tracker();
    }
}
