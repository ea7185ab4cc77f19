/*
 * Supplies one shared loader whose load call always fails at once with error code 1 and no ad,
 * without reading the context or the ad info.
 */
package ad.vungle;

import android.content.Context;

import ads.model.AdInfo;
import ads2.AdLoadException;
import loader.AdLoadResult;
import loader.BaseAdLoader;

/**
 * 空广告加载器
 */
public class EmptyAdLoader extends BaseAdLoader {
    private static volatile EmptyAdLoader instance;

    private EmptyAdLoader() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create a
     * single instance.
     */
    public static EmptyAdLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (EmptyAdLoader.class){
            if (instance != null) return instance;

            instance = new EmptyAdLoader();
            return instance;
        }
    }


    @Override
    public AdLoadResult load(Context context, AdInfo adInfo) {
        return new AdLoadResult(null, new AdLoadException(1, "empty loader", new Throwable("AD.Loader.EmptyLoader")));
    }

}
