// Stand-in for Google Analytics v4 (not served by a package registry; analytics services are not
// rebuilt). The tracker keeps the hits it is sent, and sends nothing.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder addProduct(Product product) {
            hit.put("product", product.toString());
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            hit.put("productAction", action.toString());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ExceptionBuilder() {
            hit.put("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
