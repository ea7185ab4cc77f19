package app.blur;

import android.graphics.Bitmap;

import com.bratelio.sticker.utils.BlurUtils;

import image.BitmapTransformation;

public class BlurEffect extends BitmapTransformation {

    @Override
    public String getName() {
        return "blur";
    }

    @Override
    public void apply(Bitmap bitmap) {
        // Any exception from the blur is swallowed, so apply never throws and a failed blur leaves
        // no error behind.
        try {
            BlurUtils.stackBlur(bitmap, 10 * 2, true);
        } catch (Exception ignored) {
        }
    }
}
