package base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.InitializationProvider;

import core.AppContext;

/**
 * Base of MainApplication: fills the app-wide context holder (core.AppContext, which every
 * AppContext/ContextHolder name points at) as soon as the base context is attached, so it is
 * set before MainApplication's attachBaseContext and onCreate go on. Before MainApplication's
 * onCreate goes on, the App Startup initializers the manifest lists under InitializationProvider
 * have run, eagerly as the provider runs them (a host that installs no manifest providers has not).
 */
public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ProviderInfo info = getPackageManager().getProviderInfo(
                    new ComponentName(this, InitializationProvider.class), 0);
            // Runs the provider's discovery as the system does when it installs the provider; what it has already
            // initialized, AppInitializer skips.
            new InitializationProvider().attachInfo(this, info);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
