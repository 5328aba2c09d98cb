/*
 * Dagger factory that builds a CombinedComponent from a BaseComponent and a CompositeService.
 * get() asks each provider once per call and passes the results to newInstance, which callers
 * already holding both objects can also use directly.
 */
package app.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CombinedComponentFactory implements Factory<CombinedComponent> {
    private final Provider<BaseComponent> firstProvider;
    private final Provider<CompositeService> secondProvider;

    public CombinedComponentFactory(Provider<BaseComponent> firstProvider, Provider<CompositeService> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static CombinedComponentFactory create(Provider<BaseComponent> first, Provider<CompositeService> second) {
        return new CombinedComponentFactory(first, second);
    }

    public static CombinedComponent newInstance(BaseComponent first, CompositeService second) {
        return new CombinedComponent(first, second);
    }

    @Override
    public CombinedComponent get() {
        // The first provider is called before the second, and each call produces a new
        // CombinedComponent.
        return newInstance(firstProvider.get(), secondProvider.get());
    }
}
