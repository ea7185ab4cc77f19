/*
 * Identifies which app build is running by comparing the installed package name with fixed package
 * ids, one flag per id. Each flag is a Kotlin Lazy that computes its value on the first query and
 * caches it. AppContext must already hold a context before any flag is read. The class cannot be
 * instantiated beyond the single instance field, and all of its queries are static.
 */
package app.flavor;

import core.AppContext;

import android.text.TextUtils;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class FlavorFlags {

    public static final FlavorFlags instance = new FlavorFlags();
    /**
     * The Lazy fields are raw-typed, so each public getter casts the cached value back to Boolean;
     * the boolean returned by the compute method is boxed on the way in.
     */
    private static final Lazy memePersonalFlag = LazyKt.lazy(() -> FlavorFlags.computeMemePersonal());
    private static final Lazy memeTextFlag = LazyKt.lazy(() -> FlavorFlags.computeMemeText());
    private static final Lazy styleStickerFlag = LazyKt.lazy(() -> FlavorFlags.computeStyleSticker());
    private static final Lazy stylePersonalFlag = LazyKt.lazy(() -> FlavorFlags.computeStylePersonal());
    private static final Lazy stickerStudioTextFlag = LazyKt.lazy(() -> FlavorFlags.computeStickerStudioText());
    private static final Lazy dalveroKitFlag = LazyKt.lazy(() -> FlavorFlags.computeDalveroKit());
    private static final Lazy dalveroKeyboardFlag = LazyKt.lazy(() -> FlavorFlags.computeDalveroKeyboard());
    private static final Lazy facetoonFlag = LazyKt.lazy(() -> FlavorFlags.computeFacetoon());
    private static final Lazy detectiveDogFlag = LazyKt.lazy(() -> FlavorFlags.computeDetectiveDog());
    public static final int FLAVOR_VERSION = 8;

    private FlavorFlags() {
    }

    private static final boolean computeMemeText() {
        // TextUtils.equals handles null, so a null package name gives false here instead of
        // throwing.
        return TextUtils.equals("com.dratetia.textsticker", AppContext.getContext().getPackageName());
    }

    public static final boolean isStickerStudioText() {
        // The first call runs computeStickerStudioText, and later calls return the cached result
        // without reading the package name again.
        return ((Boolean) stickerStudioTextFlag.getValue());
    }

    private static final boolean computeStickerStudioText() {
        return TextUtils.equals("com.stickerstudio.text", AppContext.getContext().getPackageName());
    }

    public static final boolean isStylePersonal() {
        return ((Boolean) stylePersonalFlag.getValue());
    }

    private static final boolean computeStylePersonal() {
        return TextUtils.equals("com.style.personal", AppContext.getContext().getPackageName());
    }

    public static final boolean isStyleSticker() {
        return ((Boolean) styleStickerFlag.getValue());
    }

    public static final boolean isFacetoon() {
        return ((Boolean) facetoonFlag.getValue());
    }

    private static final boolean computeFacetoon() {
        return TextUtils.equals("com.lokiai.facetoon", AppContext.getContext().getPackageName());
    }

    private static final boolean computeStyleSticker() {
        return TextUtils.equals("com.style.sticker", AppContext.getContext().getPackageName());
    }

    public static final boolean isDalveroKit() {
        return ((Boolean) dalveroKitFlag.getValue());
    }

    private static final boolean computeDalveroKit() {
        return TextUtils.equals("com.wastickerkit.stickerkit", AppContext.getContext().getPackageName());
    }

    public static final boolean isMemePersonal() {
        return ((Boolean) memePersonalFlag.getValue());
    }

    private static final boolean computeMemePersonal() {
        return TextUtils.equals("com.dratetia.personal", AppContext.getContext().getPackageName());
    }

    public static final boolean isDetectiveDog() {
        return ((Boolean) detectiveDogFlag.getValue());
    }

    private static final boolean computeDetectiveDog() {
        // The match is exact, so a package that only begins with this id gives false.
        return TextUtils.equals("com.getsticker.dalvero.wastickerapp.stickerpack.detectivedog", AppContext.getContext().getPackageName());
    }

    public static final boolean isDalveroKeyboard() {
        return ((Boolean) dalveroKeyboardFlag.getValue());
    }

    private static final boolean computeDalveroKeyboard() {
        return TextUtils.equals("com.wastickerkit.keyboard", AppContext.getContext().getPackageName());
    }

    public static final boolean isMemeText() {
        // Like every flag here, this is fixed for the life of the process once it has been read.
        return ((Boolean) memeTextFlag.getValue());
    }
}
