/*
 * Glide decoder that turns a GifDecoder source into a single Bitmap resource. The untyped decode
 * and handles overrides cast the source to GifDecoder and pass it to the typed overloads. Decoding
 * takes the decoder's next frame and wraps it in a BitmapResource tied to the pool, ignoring
 * width, height and options.
 */
package app.decode;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class ModelResourceDecoder implements ResourceDecoder {
    private final BitmapPool bitmapPool;

    public ModelResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) {
        return decodeResource((GifDecoder) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, Options options) {
        return handles((GifDecoder) source, options);
    }

    public Resource decodeResource(GifDecoder source, int width, int height, Options options) {
        return BitmapResource.obtain(source.getNextFrame(), bitmapPool);
    }

    /**
     * Accepts every source whatever the options.
     */
    public boolean handles(GifDecoder source, Options options) {
        return true;
    }
}
