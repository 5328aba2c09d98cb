// Stand-in for the in-app billing service and its helper (billing services are not rebuilt). It
// answers unpaid: set-up works, no purchase is owned, and a purchase flow fails as if billing were
// unavailable; only a test's own call to reportPurchase delivers a purchase.
package com.android.vending.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    /** The product bought. */
    public String b() {
        return sku;
    }
}
