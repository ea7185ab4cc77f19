package base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import core.AppContext;

/**
 * Base of MainApplication: fills the app-wide context holder (core.AppContext, which every
 * AppContext/ContextHolder name points at) as soon as the base context is attached, so it is
 * set before MainApplication's attachBaseContext and onCreate go on. Before MainApplication's
 * onCreate goes on, the App Startup initializers the manifest lists under InitializationProvider
 * have run: where the provider already ran them, AppInitializer finds them done.
 */
public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.init(this);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onCreate() {
        super.onCreate();
        try {
            ProviderInfo info = getPackageManager().getProviderInfo(
                    new ComponentName(this, InitializationProvider.class), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return;
            }
            AppInitializer initializer = AppInitializer.getInstance(this);
            for (String name : info.metaData.keySet()) {
                if ("androidx.startup".equals(info.metaData.getString(name))) {
                    initializer.initializeComponent((Class) Class.forName(name));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
