// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). The tracker keeps the hits it is sent, and sends nothing.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";
    private final String action;
    private String transactionId, affiliation;
    private double revenue;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String id) {
        transactionId = id;
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        this.affiliation = affiliation;
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    @Override
    public String toString() {
        return action + " " + transactionId + " " + affiliation + " " + revenue;
    }
}
