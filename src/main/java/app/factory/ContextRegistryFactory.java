/*
 * Dagger factory that pairs an Android Context with a ViewIdRegistry to build a ContextRegistry.
 * get() reads each provider once per call and returns a new ContextRegistry.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextRegistryFactory implements Factory<ContextRegistry> {
    private final Provider<Context> contextProvider;
    private final Provider<ViewIdRegistry> registryProvider;

    public ContextRegistryFactory(Provider<Context> contextProvider, Provider<ViewIdRegistry> registryProvider) {
        this.contextProvider = contextProvider;
        this.registryProvider = registryProvider;
    }

    public static ContextRegistryFactory create(Provider<Context> contextProvider, Provider<ViewIdRegistry> registryProvider) {
        return new ContextRegistryFactory(contextProvider, registryProvider);
    }

    /**
     * Static path for callers that already hold both objects. get() delegates here, so
     * construction happens in one place.
     */
    public static ContextRegistry newInstance(Context context, ViewIdRegistry registry) {
        return new ContextRegistry(context, registry);
    }

    @Override
    public ContextRegistry get() {
        return newInstance(contextProvider.get(), registryProvider.get());
    }
}
