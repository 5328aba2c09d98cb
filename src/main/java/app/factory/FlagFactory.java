/*
 * Dagger factory that builds a FlagService from a boolean supplied by a Provider<Boolean>.
 */
package app.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FlagFactory implements Factory<FlagService> {
    private final Provider<Boolean> flagProvider;

    public FlagFactory(Provider<Boolean> flagProvider) {
        this.flagProvider = flagProvider;
    }

    public static FlagFactory create(Provider<Boolean> flagProvider) {
        return new FlagFactory(flagProvider);
    }

    public static FlagService newInstance(boolean flag) {
        return new FlagService(flag);
    }

    @Override
    public FlagService get() {
        // The Boolean is unboxed here, so a null from the provider throws NullPointerException.
        return newInstance(flagProvider.get().booleanValue());
    }
}
