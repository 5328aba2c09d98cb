package app.factory;

import content.Source;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds DisplayFormats from a Source provider.
 */
public final class ConfigFactory implements Factory<DisplayFormats> {
    private final Provider<Source> configProvider;

    public ConfigFactory(Provider<Source> configProvider) {
        this.configProvider = configProvider;
    }

    public static ConfigFactory create(Provider<Source> configProvider) {
        return new ConfigFactory(configProvider);
    }

    public static DisplayFormats newInstance(Source list) {
        return new DisplayFormats(list);
    }

    /**
     * Makes a new DisplayFormats for each call.
     */
    @Override
    public DisplayFormats get() {
        return newInstance(configProvider.get());
    }
}
