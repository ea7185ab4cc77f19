package app.base2;

import app.link.Callback;
import app.link.Shareable;

import capability.StickerCapability;
import feature.StickerFeature;

public interface StickerBase extends Callback, StickerFeature, StickerCapability, Shareable, BaseDialogFragment {

    abstract class BaseHelpers {
        /**
         * This delegates entirely to ShareableUtils.isCached and adds no check of its own.
         */
        public static boolean resolve(StickerBase holder) {
            return Shareable.ShareableUtils.isCached(holder);
        }
    }
}
