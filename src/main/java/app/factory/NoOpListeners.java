/*
 * Supplies one shared ItemList.Listener whose callback ignores the boolean it receives.
 */
package app.factory;

public final class NoOpListeners {

    private static final ItemList.Listener NO_OP = enabled -> ignore(enabled);

    private static void ignore(boolean enabled) {
    }

    public static ItemList.Listener getNoOp() {
        return NO_OP;
    }
}
