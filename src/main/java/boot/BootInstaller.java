package boot;

import android.app.Application;

import core.AppContext;

/** Called from MainApplication.attachBaseContext: installs the application in the app-wide context holder. */
public final class BootInstaller {

    private BootInstaller() {
    }

    public static void install(Application application) {
        AppContext.init(application);
    }
}
