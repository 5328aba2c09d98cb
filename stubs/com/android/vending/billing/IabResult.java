// Stand-in for the in-app billing service and its helper (billing services are not rebuilt). It
// answers unpaid: set-up works, no purchase is owned, and a purchase flow fails as if billing were
// unavailable; only a test's own call to reportPurchase delivers a purchase.
package com.android.vending.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Whether it succeeded. */
    public boolean c() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /** Whether it failed. */
    public boolean d() {
        return !c();
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return response;
    }
}
