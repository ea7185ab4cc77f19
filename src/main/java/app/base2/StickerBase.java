package app.base2;

import app.link.Callback;
import app.share.ShareData;
import app.link.Shareable;

import capability.StickerCapability;
import feature.StickerFeature;

public interface StickerBase extends Callback, StickerFeature, StickerCapability, Shareable, BaseDialogFragment {

    // A target writes one name of each pair below (the public targets of sharetarget the
    // Callback/Shareable names, the in-app ones of app.share2 the short names); the other name
    // answers the same.

    default void share(ShareData shareData) {
        onResult(shareData);
    }

    @Override
    default void onResult(ShareData shareData) {
        share(shareData);
    }

    default String packageName() {
        return getId();
    }

    @Override
    default String getId() {
        return packageName();
    }

    default String title() {
        return getTitle();
    }

    @Override
    default String getTitle() {
        return title();
    }

    default String shortName() {
        return getShortName();
    }

    @Override
    default String getShortName() {
        return shortName();
    }

    /** The name the sheet logs a share under. */
    default String channelName() {
        return shortName();
    }

    default int iconRes() {
        return getIconResId();
    }

    @Override
    default int getIconResId() {
        return iconRes();
    }

    /** Whether the target's app is installed. */
    default boolean isAvailable() {
        return Shareable.ShareableUtils.isInstalled(this);
    }

    @Override
    default boolean isValid() {
        return isAvailable();
    }

    abstract class BaseHelpers {
        /**
         * This delegates entirely to ShareableUtils.isCached and adds no check of its own.
         */
        public static boolean resolve(StickerBase holder) {
            return Shareable.ShareableUtils.isInstalled(holder);
        }
    }
}
