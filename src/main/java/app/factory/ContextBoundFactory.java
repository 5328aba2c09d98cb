/*
 * Dagger factory for ContextBoundService, which is built from an Android Context, a Handler and a
 * SharedComponent. The constructor or create() stores the three providers, and they are read only
 * when get() runs. So the dependencies are resolved on each call, not when the factory is made.
 */
package app.factory;

import android.content.Context;

import common.Handler;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextBoundFactory implements Factory<ContextBoundService> {
    private final Provider<Context> contextProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<SharedComponent> sharedComponentProvider;

    public ContextBoundFactory(Provider<Context> contextProvider, Provider<Handler> handlerProvider,
            Provider<SharedComponent> sharedComponentProvider) {
        this.contextProvider = contextProvider;
        this.handlerProvider = handlerProvider;
        this.sharedComponentProvider = sharedComponentProvider;
    }

    public static ContextBoundFactory create(Provider<Context> contextProvider,
            Provider<Handler> handlerProvider, Provider<SharedComponent> sharedComponentProvider) {
        return new ContextBoundFactory(contextProvider, handlerProvider, sharedComponentProvider);
    }

    public static ContextBoundService newInstance(Context context, Handler handler, SharedComponent sharedComponent) {
        return new ContextBoundService(context, handler, sharedComponent);
    }

    @Override
    public ContextBoundService get() {
        // Providers are called in argument order: context, then handler, then shared component.
        return newInstance(contextProvider.get(), handlerProvider.get(), sharedComponentProvider.get());
    }
}
