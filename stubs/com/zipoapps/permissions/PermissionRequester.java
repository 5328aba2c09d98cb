// Stand-in for the premium/ads SDK's permission requester (not on Maven Central): asks Android for
// one permission and runs the caller's callback once it is granted.
package com.zipoapps.permissions;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class PermissionRequester {
    /** Run once the permission is granted. */
    public interface Callback {
        Object onGranted(PermissionRequester requester);
    }

    private final String permission;
    private final ActivityResultLauncher<String> launcher;
    private Callback callback;

    /** Must be built before the activity is started, as in its onCreate. */
    public PermissionRequester(AppCompatActivity activity, String permission) {
        this.permission = permission;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted && callback != null)
                callback.onGranted(this);
        });
    }

    public void request(Callback onGranted) {
        callback = onGranted;
        launcher.launch(permission);
    }
}
