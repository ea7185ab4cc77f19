package base;

import android.app.Application;
import android.content.Context;

import core.AppContext;

/**
 * Base of MainApplication: fills the app-wide context holder (core.AppContext, which every
 * AppContext/ContextHolder name points at) as soon as the base context is attached, so it is
 * set before MainApplication's attachBaseContext and onCreate go on.
 */
public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.init(this);
    }
}
