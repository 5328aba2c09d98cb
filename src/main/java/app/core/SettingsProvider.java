/*
 * Supplies EmptySettings through InstanceProvider. The provider is a single shared object, but
 * every get or create call builds a new EmptySettings.
 */
package app.core;

import app.inject.InstanceProvider;

/**
 * Provides a new {@link EmptySettings} on every call.
 */
public final class SettingsProvider implements InstanceProvider<EmptySettings> {

    public static SettingsProvider getInstance() {
        return Holder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    private static final class Holder {
        private static final SettingsProvider instance = new SettingsProvider();
    }

    public static EmptySettings create() {
        return new EmptySettings();
    }

    @Override
    public EmptySettings get() {
        return create();
    }
}
