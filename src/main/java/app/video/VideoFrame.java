/*
 * Frame type extending J1.g_2 that carries a picture in a public, mutable Bitmap field.
 */
package app.video;

import android.graphics.Bitmap;

public abstract class VideoFrame extends J1.g_2 {
    public Bitmap bitmap;
}
