/*
 * Dagger factory that builds a DisplayFormats from a Source. get() takes one Source from its
 * provider per call and returns a new DisplayFormats.
 */
package app.factory;

import content.Source;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigFactory implements Factory<DisplayFormats> {
    private final Provider<Source> sourceProvider;

    public ConfigFactory(Provider<Source> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static ConfigFactory create(Provider<Source> sourceProvider) {
        return new ConfigFactory(sourceProvider);
    }

    /**
     * Lets callers that already hold a Source build a DisplayFormats without a provider.
     */
    public static DisplayFormats newInstance(Source source) {
        return new DisplayFormats(source);
    }

    @Override
    public DisplayFormats get() {
        return newInstance(sourceProvider.get());
    }
}
