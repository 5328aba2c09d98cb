// Stand-in for the in-app billing service and its helper (billing services are not rebuilt). It
// answers unpaid: set-up works, no purchase is owned, and a purchase flow fails as if billing were
// unavailable; only a test's own call to reportPurchase delivers a purchase.
package com.android.vending.billing;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    /** The price. */
    public String b() {
        return price;
    }
}
