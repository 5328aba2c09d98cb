// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). The tracker keeps the hits it is sent, and sends nothing.
package com.google.android.gms.analytics.ecommerce;

public class Product {
    private String id, name;
    private double price;
    private int quantity;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return id + " " + name + " " + quantity + " x " + price;
    }
}
