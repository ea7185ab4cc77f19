package app.link;

import core.AppContext;

import com.bratelio.sticker.utils.PackageUtils;

public interface Shareable {
    /**
     * Abstract only so this holder of static helpers cannot be instantiated.
     */
    abstract class ShareableUtils {
        // The id of a shareable target is the package name of the app it belongs to.
        public static boolean isInstalled(Shareable shareable) {
            return PackageUtils.isPackageInstalled(AppContext.getContext(), shareable.getId());
        }
    }


    String getId();


    String getTitle();


    boolean isValid();
}
