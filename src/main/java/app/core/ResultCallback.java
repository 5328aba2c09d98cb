/*
 * Declares a callback, callable from any thread, that receives an Action over a
 * PermissionCallback.
 */
package app.core;

import androidx.annotation.AnyThread;

import app.action.Action;
import app.callback.PermissionCallback;

public interface ResultCallback {

    @AnyThread
    void deliver(Action<PermissionCallback> result);
}
