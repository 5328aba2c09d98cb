/*
 * Dagger factory that builds an ExecutorBoundService from an ExerciseSource and an
 * ExecutorService. The constructor or create() stores the providers. get() calls each provider
 * once and passes the results to newInstance, which does the construction.
 */
package app.factory;

import java.util.concurrent.ExecutorService;

import dagger.internal.Factory;
import javax.inject.Provider;
import store.ExerciseSource;

public final class ExecutorBoundFactory implements Factory<ExecutorBoundService> {
    private final Provider<ExerciseSource> firstProvider;
    private final Provider<ExecutorService> executorProvider;

    public ExecutorBoundFactory(Provider<ExerciseSource> firstProvider, Provider<ExecutorService> executorProvider) {
        this.firstProvider = firstProvider;
        this.executorProvider = executorProvider;
    }

    public static ExecutorBoundFactory create(Provider<ExerciseSource> first, Provider<ExecutorService> second) {
        return new ExecutorBoundFactory(first, second);
    }

    public static ExecutorBoundService newInstance(ExerciseSource first, ExecutorService second) {
        return new ExecutorBoundService(first, second);
    }

    @Override
    public ExecutorBoundService get() {
        // Each call returns a new service. The executor comes from its provider, not from this
        // factory.
        return newInstance(firstProvider.get(), executorProvider.get());
    }
}
