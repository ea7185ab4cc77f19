package app.ui;

/**
 * Holds where the app was launched from: FlashHelper.parseIntent reports the portal through
 * onPortal, FlashActivity reads it back with getPortal for the next screen's "collect_portal".
 */
public class LaunchCallback {

    private String portal;

    public LaunchCallback(String portal) {
        this.portal = portal;
    }

    public void onPortal(String portal) {
        this.portal = portal;
    }

    public String getPortal() {
        return portal;
    }
}
