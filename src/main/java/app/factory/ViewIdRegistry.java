/*
 * Maps string keys to view IDs, generating an ID the first time a key is requested and returning
 * that same ID afterwards.
 */
package app.factory;

import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Map;

import java.util.HashMap;

public final class ViewIdRegistry {
    private final Map<String, Integer> idCache = new HashMap<>();

    public final int getOrCreateViewId(String cacheKey) {
        if (cacheKey == null) {
            // A null key gets View.NO_ID, and nothing is cached for it.
            return View.NO_ID;
        }
        Integer cached = idCache.get(cacheKey);
        if (cached == null) {
            cached = ViewCompat.generateViewId();
            idCache.put(cacheKey, cached);
        }
        return cached;
    }
}
