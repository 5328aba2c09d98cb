/*
 * Dagger factory that builds an ExerciseController from a ContextBoundService and an Exercise.
 * get() resolves both providers once per call, first then second, and returns a new controller
 * from newInstance.
 */
package app.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ExerciseControllerFactory implements Factory<ExerciseController> {
    private final Provider<ContextBoundService> firstProvider;
    private final Provider<Exercise> secondProvider;

    public ExerciseControllerFactory(Provider<ContextBoundService> firstProvider, Provider<Exercise> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static ExerciseControllerFactory create(Provider<ContextBoundService> first, Provider<Exercise> second) {
        return new ExerciseControllerFactory(first, second);
    }

    /**
     * Callers that already hold both dependencies can use this directly and skip the providers.
     */
    public static ExerciseController newInstance(ContextBoundService first, Exercise second) {
        return new ExerciseController(first, second);
    }

    @Override
    public ExerciseController get() {
        return newInstance(firstProvider.get(), secondProvider.get());
    }
}
