// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). Hits are built and sent nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
    }
}
