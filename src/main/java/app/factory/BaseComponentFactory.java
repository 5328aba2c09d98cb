/*
 * Dagger factory with no dependencies that returns a new BaseComponent on every get() call.
 */
package app.factory;

import dagger.internal.Factory;

public final class BaseComponentFactory implements Factory<BaseComponent> {

    public static BaseComponentFactory getInstance() {
        return Holder.INSTANCE;
    }

    public static BaseComponent newInstance() {
        return new BaseComponent();
    }

    @Override
    public BaseComponent get() {
        return newInstance();
    }

    /**
     * Holder is loaded, and the single factory created, on the first getInstance() call.
     */
    private static final class Holder {
        private static final BaseComponentFactory INSTANCE = new BaseComponentFactory();
    }
}
