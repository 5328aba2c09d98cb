package app.callback;

/**
 * Return type of the callbacks run once a requested permission is granted.
 */
public interface PermissionCallback {
}
