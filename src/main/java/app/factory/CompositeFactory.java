/*
 * Dagger factory for CompositeService, which needs a Catalog, Preferences, a Library and a
 * Navigator. The constructor and create() store four providers. get() takes one value from each,
 * in declaration order, and hands them to newInstance. Callers that already hold the four objects
 * can call newInstance without providers.
 */
package app.factory;

import store.Catalog;
import store.Library;
import store.Preferences;
import domain.Navigator;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CompositeFactory implements Factory<CompositeService> {
    private final Provider<Catalog> firstProvider;
    private final Provider<Preferences> secondProvider;
    private final Provider<Library> thirdProvider;
    private final Provider<Navigator> fourthProvider;

    public CompositeFactory(Provider<Catalog> firstProvider, Provider<Preferences> secondProvider,
            Provider<Library> thirdProvider, Provider<Navigator> fourthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
    }

    public static CompositeFactory create(Provider<Catalog> first, Provider<Preferences> second,
            Provider<Library> third, Provider<Navigator> fourth) {
        return new CompositeFactory(first, second, third, fourth);
    }

    public static CompositeService newInstance(Catalog first, Preferences second, Library third,
            Navigator fourth) {
        return new CompositeService(first, second, third, fourth);
    }

    @Override
    public CompositeService get() {
        // Every call creates a new CompositeService. Whether the four dependencies are new or
        // shared depends on their providers.
        return newInstance(firstProvider.get(), secondProvider.get(), thirdProvider.get(),
                fourthProvider.get());
    }
}
