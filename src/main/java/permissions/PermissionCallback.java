package permissions;

import java.util.List;

/** The result of a runtime-permission request (RuntimePermissions, PermissionRequester). */
public interface PermissionCallback {

    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
