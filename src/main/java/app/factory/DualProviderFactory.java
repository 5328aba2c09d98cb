/*
 * Dagger factory that builds a DualService from two Settings values, each taken from its own
 * provider on every get() call.
 */
package app.factory;

import dagger.internal.Factory;
import javax.inject.Provider;
import settings.Settings;

public final class DualProviderFactory implements Factory<DualService> {
    private final Provider<Settings> firstProvider;
    private final Provider<Settings> secondProvider;

    public DualProviderFactory(Provider<Settings> firstProvider, Provider<Settings> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static DualProviderFactory create(Provider<Settings> first, Provider<Settings> second) {
        return new DualProviderFactory(first, second);
    }

    public static DualService newInstance(Settings first, Settings second) {
        return new DualService(first, second);
    }

    @Override
    public DualService get() {
        // Both arguments have the type Settings, so swapping the providers would still compile.
        // The first provider's value is passed as DualService's first argument.
        return newInstance(firstProvider.get(), secondProvider.get());
    }
}
