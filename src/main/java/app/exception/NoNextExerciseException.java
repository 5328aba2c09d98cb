package app.exception;

/**
 * Thrown when the next exercise is asked for once the end of the session has been reached.
 */
public class NoNextExerciseException extends RuntimeException {
    public NoNextExerciseException(String message) {
        super(message);
    }
}
