package app.sticker2;

import android.text.TextUtils;

import remoteconfig.AppConfig;
import app.sticker5.ServiceLocator;

public abstract class AppStoreLinks {

    /**
     * getAppStoreUrl replaces every "{id}" token in this template, so keep the token spelled the
     * same in both places.
     */
    private static final String APP_STORE_URL_TEMPLATE = "https://itunes.apple.com/app/id{id}?mt=8";

    public static String getAppStoreUrl(String appId) {
        // falls back to the configured App Store id when none is given
        String id = !TextUtils.isEmpty(appId) ? appId : ServiceLocator.getService(AppConfig.class).getAppStoreId();
        return APP_STORE_URL_TEMPLATE.replace("{id}",id);
    }
}
