/*
 * Dagger factory that returns a new, empty ViewIdRegistry on each get(), so IDs generated through
 * one registry are not known to another.
 */
package app.factory;

import dagger.internal.Factory;

public final class ViewIdRegistryFactory implements Factory<ViewIdRegistry> {

    public static ViewIdRegistryFactory getInstance() {
        return Holder.INSTANCE;
    }

    public static ViewIdRegistry newInstance() {
        return new ViewIdRegistry();
    }

    @Override
    public ViewIdRegistry get() {
        return newInstance();
    }

    private static final class Holder {
        private static final ViewIdRegistryFactory INSTANCE = new ViewIdRegistryFactory();
    }
}
