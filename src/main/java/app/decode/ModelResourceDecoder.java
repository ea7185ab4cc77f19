package app.decode;

import d4.h_2;
import d4.j_2;
import f4.v_2;
import g4.d_2;
import Y3.a_2;

public final class ModelResourceDecoder implements j_2 {
    private final d_2 bitmapPool;

    public ModelResourceDecoder(d_2 bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    /**
     * Casts source to a_2; any other source type throws ClassCastException.
     */
    @Override
    public v_2 a(Object source, int width, int height, h_2 options) {
        return decodeResource((a_2) source, width, height, options);
    }

    @Override
    public boolean b(Object source, h_2 options) {
        return handles((a_2) source, options);
    }

    /**
     * Width, height and options are unused here.
     */
    public v_2 decodeResource(a_2 source, int width, int height, h_2 options) {
        return m4.g_2.d(source.b(), bitmapPool);
    }

    /**
     * Accepts every source; options are ignored.
     */
    public boolean handles(a_2 source, h_2 options) {
        return true;
    }
}
