/*
 * Dagger factory with no dependencies that returns a new SharedComponent on each get(), while
 * getInstance() hands out the same factory every time.
 */
package app.factory;

import dagger.internal.Factory;

public final class SharedComponentFactory implements Factory<SharedComponent> {

    public static SharedComponentFactory getInstance() {
        return Holder.INSTANCE;
    }

    public static SharedComponent newInstance() {
        return new SharedComponent();
    }

    @Override
    public SharedComponent get() {
        return newInstance();
    }

    /**
     * Created lazily when Holder is first loaded.
     */
    private static final class Holder {
        private static final SharedComponentFactory INSTANCE = new SharedComponentFactory();
    }
}
