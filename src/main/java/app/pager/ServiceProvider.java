/*
 * Singleton factory that the holder class creates lazily on the first getInstance call; each get
 * call still returns a brand-new PagerService.
 */
package app.pager;

import app.di.Factory;

public final class ServiceProvider implements Factory<PagerService> {

    private static final class SingletonHolder {
        private static final ServiceProvider INSTANCE = new ServiceProvider();
    }

    public static ServiceProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static PagerService createService() {
        return new PagerService();
    }

    @Override
    public PagerService get() {
        return createService();
    }
}
