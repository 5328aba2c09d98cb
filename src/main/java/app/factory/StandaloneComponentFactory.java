/*
 * Dagger factory without dependencies. get() and newInstance() each create a new
 * StandaloneComponent, and getInstance() returns one shared factory.
 */
package app.factory;

import dagger.internal.Factory;

public final class StandaloneComponentFactory implements Factory<StandaloneComponent> {

    public static StandaloneComponentFactory getInstance() {
        return Holder.INSTANCE;
    }

    public static StandaloneComponent newInstance() {
        return new StandaloneComponent();
    }

    @Override
    public StandaloneComponent get() {
        return newInstance();
    }

    /**
     * The JVM initializes Holder, and with it the factory, on first use.
     */
    private static final class Holder {
        private static final StandaloneComponentFactory INSTANCE = new StandaloneComponentFactory();
    }
}
