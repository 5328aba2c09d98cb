package app.listeners;

/**
 * What the main screen tells its pages: their data changed, or their selection was cleared.
 */
public interface RefreshListener {
    default void onRefresh() {
    }

    default void onSelectionCleared() {
    }
}
