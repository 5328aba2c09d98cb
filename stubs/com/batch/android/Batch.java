// Stand-in for the Batch push SDK (not served by a package registry; push services are not
// rebuilt). Its configuration is ignored, and it sends nothing.
package com.batch.android;

public class Batch {

    public static class Push {

        public static void setGCMSenderId(String id) {
        }
    }

    public static void setConfig(Config configuration) {
    }
}
