// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). Hits are built and sent nowhere.
package com.google.android.gms.analytics.ecommerce;

public class Product {

    public Product setId(String id) {
        return this;
    }

    public Product setName(String name) {
        return this;
    }

    public Product setPrice(double price) {
        return this;
    }

    public Product setQuantity(int quantity) {
        return this;
    }
}
