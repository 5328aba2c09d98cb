// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). Hits are built and sent nowhere.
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
