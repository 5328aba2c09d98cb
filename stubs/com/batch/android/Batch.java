// Stand-in for the Batch push SDK (not served by a package registry; push services are not
// rebuilt). It keeps the configuration and sends nothing.
package com.batch.android;

public class Batch {
    private static Config config;

    public static class Push {
        private static String senderId;

        public static void setGCMSenderId(String id) {
            senderId = id;
        }
    }

    public static void setConfig(Config configuration) {
        config = configuration;
    }
}
