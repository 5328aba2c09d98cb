/*
 * Dagger factory for Exercise, whose constructor takes sixteen dependencies, among them
 * SharedComponent, UserPrefs, Database, Network, Storage, Logger, Theme, Scheduler and Clock. The
 * constructor and create() store one provider per dependency. get() calls every provider once and
 * passes the values to newInstance, which calls the Exercise constructor. The constructor,
 * create(), newInstance() and get() all use the same sixteen-item order, and that order has to
 * match the parameters of Exercise's constructor. Each get() returns a new Exercise.
 */
package app.factory;

import domain.Analytics;
import domain.Cache;
import domain.Database;
import domain.ImageCache;
import domain.Network;
import domain.Reader;
import domain.Scheduler;
import domain.Session;
import domain.Storage;
import domain.SyncManager;
import domain.UserPrefs;
import domain.Writer;
import logging.Logger;
import model.Clock;
import ui.Theme;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ExerciseFactory implements Factory<Exercise> {
    /**
     * There is one provider field per Exercise constructor parameter. None is read until get()
     * runs, so building the factory creates no dependency.
     */
    private final Provider<SharedComponent> sharedComponentProvider;
    private final Provider<UserPrefs> userPrefsProvider;
    private final Provider<SyncManager> syncManagerProvider;
    private final Provider<Database> databaseProvider;
    private final Provider<ImageCache> imageCacheProvider;
    private final Provider<Analytics> analyticsProvider;
    private final Provider<Network> networkProvider;
    private final Provider<Logger> loggerProvider;
    private final Provider<Storage> storageProvider;
    private final Provider<Theme> themeProvider;
    private final Provider<Cache> cacheProvider;
    private final Provider<Session> sessionProvider;
    private final Provider<Reader> readerProvider;
    private final Provider<Writer> writerProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<Clock> clockProvider;

    /**
     * Parameters map one to one, in order, onto the provider fields. All sixteen types have
     * different names, so a swapped pair of arguments fails to compile unless one type is a
     * subtype of the other.
     */
    public ExerciseFactory(Provider<SharedComponent> sharedComponentProvider, Provider<UserPrefs> userPrefsProvider,
            Provider<SyncManager> syncManagerProvider, Provider<Database> databaseProvider, Provider<ImageCache> imageCacheProvider,
            Provider<Analytics> analyticsProvider, Provider<Network> networkProvider, Provider<Logger> loggerProvider,
            Provider<Storage> storageProvider, Provider<Theme> themeProvider, Provider<Cache> cacheProvider,
            Provider<Session> sessionProvider, Provider<Reader> readerProvider, Provider<Writer> writerProvider,
            Provider<Scheduler> schedulerProvider, Provider<Clock> clockProvider) {
        this.sharedComponentProvider = sharedComponentProvider;
        this.userPrefsProvider = userPrefsProvider;
        this.syncManagerProvider = syncManagerProvider;
        this.databaseProvider = databaseProvider;
        this.imageCacheProvider = imageCacheProvider;
        this.analyticsProvider = analyticsProvider;
        this.networkProvider = networkProvider;
        this.loggerProvider = loggerProvider;
        this.storageProvider = storageProvider;
        this.themeProvider = themeProvider;
        this.cacheProvider = cacheProvider;
        this.sessionProvider = sessionProvider;
        this.readerProvider = readerProvider;
        this.writerProvider = writerProvider;
        this.schedulerProvider = schedulerProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Static entry point with the same parameters as the constructor. It only forwards them, in
     * the same order.
     */
    public static ExerciseFactory create(Provider<SharedComponent> sharedComponent, Provider<UserPrefs> userPrefs,
            Provider<SyncManager> syncManager, Provider<Database> database, Provider<ImageCache> imageCache,
            Provider<Analytics> analytics, Provider<Network> network, Provider<Logger> logger,
            Provider<Storage> storage, Provider<Theme> theme, Provider<Cache> cache,
            Provider<Session> session, Provider<Reader> reader, Provider<Writer> writer,
            Provider<Scheduler> scheduler, Provider<Clock> clock) {
        return new ExerciseFactory(sharedComponent, userPrefs, syncManager, database, imageCache, analytics, network, logger, storage,
                theme, cache, session, reader, writer, scheduler, clock);
    }

    /**
     * Builds an Exercise from values already resolved, without touching providers. get() goes
     * through this method, so this is the only call to the Exercise constructor in this file.
     */
    public static Exercise newInstance(SharedComponent sharedComponent, UserPrefs userPrefs, SyncManager syncManager,
            Database database, ImageCache imageCache, Analytics analytics, Network network, Logger logger,
            Storage storage, Theme theme, Cache cache, Session session, Reader reader,
            Writer writer, Scheduler scheduler, Clock clock) {
        return new Exercise(sharedComponent, userPrefs, syncManager, database, imageCache, analytics, network, logger, storage, theme, cache,
                session, reader, writer, scheduler, clock);
    }

    @Override
    public Exercise get() {
        // Providers are called left to right in parameter order, SharedComponent first and Clock
        // last, so any side effects of a provider happen in that order.
        return newInstance(sharedComponentProvider.get(), userPrefsProvider.get(), syncManagerProvider.get(), databaseProvider.get(),
                imageCacheProvider.get(), analyticsProvider.get(), networkProvider.get(), loggerProvider.get(),
                storageProvider.get(), themeProvider.get(), cacheProvider.get(), sessionProvider.get(),
                readerProvider.get(), writerProvider.get(), schedulerProvider.get(), clockProvider.get());
    }
}
