// Stand-in for the Batch push SDK (not served by a package registry; push services are not
// rebuilt). It keeps the configuration and sends nothing.
package com.batch.android;

public class Config {
    private final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
