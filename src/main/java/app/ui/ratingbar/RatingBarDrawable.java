/*
 * Builds a three-layer rating bar image from tiled, tinted drawables: a background layer, plus
 * secondary and progress layers each wrapped in a clip wrapper. Layer ids are set so the standard
 * progress ids locate each layer. getLayer unwraps the layers back to their TiledDrawable so the
 * star count can be applied and the aspect ratio read.
 */
package app.ui.ratingbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import app.attr.AttrUtils;
import app.res.DrawableUtils;
import me.zhanghai.android.materialratingbar.R;

/**
 * A {@link LayerDrawable} that automatically sets its layer IDs and tints them using color style attributes.
 */
public class RatingBarDrawable extends LayerDrawable {

    public RatingBarDrawable(Context context, boolean isIndeterminate) {
        super(new Drawable[] {
                createTintedLayer(isIndeterminate ? R.drawable.b : R.drawable.a, isIndeterminate ? R.attr.b : R.attr.c,
                        context),
                isIndeterminate ? createTiledEndLayer(R.drawable.b, 0, context) :
                        createTiledStartLayer(R.drawable.a, R.attr.a, context), createTiledStartLayer(
                R.drawable.b, R.attr.a, context) });
        // Ids are assigned by array index, so this order must match the layer order built above.
        setId(0, android.R.id.background);
        setId(1, android.R.id.secondaryProgress);
        setId(2, android.R.id.progress);
    }

    private static Drawable createTiledStartLayer(int drawableId, int colorAttrId,
            Context context) {
        // The tint color comes from a theme attribute, whereas createTiledEndLayer takes a raw
        // color value.
        return new ClipDrawableWrapper(createTintedLayer(drawableId, colorAttrId, context), 3, 1);
    }

    private static Drawable createTiledEndLayer(int drawableId, int color,
            Context context) {
        return new ClipDrawableWrapper(createTintedDrawable(drawableId, color, context), 3, 1);
    }

    private static Drawable createTintedLayer(int drawableId, int colorAttrId, Context context) {
        int color = AttrUtils.getColorAttr(colorAttrId, context);
        return createTintedDrawable(drawableId, color, context);
    }

    private static Drawable createTintedDrawable(int drawableId, int color,
            Context context) {
        Drawable bitmapDrawable = DrawableUtils.getDrawable(context, drawableId);
        TiledDrawable tiledDrawable = new TiledDrawable(bitmapDrawable);
        // Mutating first keeps the tint from spreading to other users of the same loaded drawable.
        tiledDrawable.mutate();
        tiledDrawable.setTint(color);
        return tiledDrawable;
    }

    public float getAspectRatio() {
        Drawable drawable = getLayer(android.R.id.progress).getDrawable();
        // Uses the inner image's intrinsic size from the progress layer; a zero intrinsic height
        // gives infinity or NaN.
        return ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
    }

    public void setStarCount(int starCount) {
        // All three layers get the same count so their copies line up across the bar.
        getLayer(android.R.id.background).setRepeatCount(starCount);
        getLayer(android.R.id.secondaryProgress).setRepeatCount(starCount);
        getLayer(android.R.id.progress).setRepeatCount(starCount);
    }

    private TiledDrawable getLayer(int id) {
        Drawable layerDrawable = findDrawableByLayerId(id);
        switch (id) {
            case android.R.id.background:
                return (TiledDrawable) layerDrawable;
            case android.R.id.secondaryProgress:
            case android.R.id.progress:
                return (TiledDrawable) ((ClipDrawableWrapper) layerDrawable).getDrawable();
            default:
                // Only the three ids set in the constructor are valid.
                throw new RuntimeException();
        }
    }
}
