package com.android.vending.billing;

import android.content.Context;

/**
 * The app's billing key and the verification of its purchases. No key is made here, so no purchase
 * can be verified.
 */
public class IabTools {

    /** The app's public billing key. */
    public static String a(Context context) {
        return "";
    }

    /** Whether the purchase is signed with the app's key. */
    public static boolean a(Purchase purchase) {
        return false;
    }
}
