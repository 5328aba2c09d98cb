// Stand-in for a social network SDK (sign-in and sharing services are not rebuilt): the views
// show nothing, and sharing is never available.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /** Initializes the SDK. */
    public static void sdkInitialize(Context context) {
    }
}
