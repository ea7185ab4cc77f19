package permissions;

/** The user came back from the app's settings page with the permission on (onGranted) or off. */
public interface SettingsReturnCallback {

    void onGranted();

    default void onDenied() {
    }
}
