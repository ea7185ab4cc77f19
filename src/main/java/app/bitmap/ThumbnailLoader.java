/*
 * Hands a bitmap to a task started through ThreadUtils.execute and reports the outcome to Callback
 * as a bitmap and float pair.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.util.Pair;

import com.calrolin.common.utils.ThreadUtils;

public abstract class ThumbnailLoader {

  public static void load(Bitmap b, Callback callback) {
    ThreadUtils.execute(() -> {
      compute(b, callback);
    });
  }

  private static void compute(Bitmap b, Callback callback) {
    callback.onResult(new Pair<>(null, 0f));
  }

  public interface Callback {
    void onResult(Pair<Bitmap, Float> pair);
  }

}
