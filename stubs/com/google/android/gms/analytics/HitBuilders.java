// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). Hits are built and sent nowhere.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * The setters here ignore their arguments and build returns an empty map, unlike Google Analytics,
 * whose builders return the hit's fields.
 */
public class HitBuilders {

    public static class EventBuilder {

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public EventBuilder addProduct(Product product) {
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class ExceptionBuilder {

        public ExceptionBuilder setDescription(String description) {
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
