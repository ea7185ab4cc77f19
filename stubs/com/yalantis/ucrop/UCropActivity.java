// Stand-in for uCrop (com.github.yalantis:ucrop, the maker's fork), which no registry serves. The crop is
// done with android.graphics by a minimal UCropActivity.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yalantis.ucrop.model.CropParameters;
import com.yalantis.ucrop.model.ExifInfo;
import com.yalantis.ucrop.model.ImageState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.crop.ImageProcessor;

/**
 * Shows the source and, on the button, crops the largest centred area of the requested aspect
 * ratio (the whole image without one), scales it within the maximum result size and writes it to
 * the output Uri. Animated GIF/WebP sources go to the app's image processor instead.
 */
public class UCropActivity extends Activity {
    private static final String TAG = "UCropActivity";
    private static final int RESULT_ERROR = 96;

    private Bundle extras;
    private byte[] source;
    private Bitmap bitmap;
    private ExifInfo exifInfo;

    /**
     * The source is read and decoded on the main thread, and the screen is only a fitted preview
     * with one OK button; uCrop loads the bitmap in a background task and shows a crop view that
     * the user can move, rotate and scale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String title = extras.getString(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR);
        if (title != null) {
            setTitle(title);
        }
        try {
            source = read(extras.getParcelable(UCrop.EXTRA_INPUT_URI));
            bitmap = decode(source, extras.getInt(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, 0));
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(bitmap);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(v -> cropAndSaveImage());
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * The crop is always the centred rectangle from cropRect, with scale 1 and angle 0, and it is
     * cut, scaled and written on the main thread; in uCrop the user places the frame, and the crop
     * runs in a background task.
     */
    void cropAndSaveImage() {
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        RectF crop = cropRect(bitmap.getWidth(), bitmap.getHeight(),
                extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f), extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f));
        int maxX = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
        String formatName = extras.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        int quality = extras.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);
        try {
            String animated = animatedFormat(source);
            ImageProcessor processor = UCrop.imageProcessor;
            byte[] out;
            boolean animProcess = animated != null && processor != null;
            if (animProcess) {
                ImageState state = new ImageState(crop, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 1f, 0f);
                CropParameters params = new CropParameters(maxX, maxY, format, quality,
                        String.valueOf(extras.getParcelable(UCrop.EXTRA_INPUT_URI)), String.valueOf(output), exifInfo);
                out = processor.process(new ByteArrayInputStream(source), state, animated, params);
                if (out == null) {
                    throw new IOException("the image processor gave no image");
                }
            } else {
                Rect r = new Rect();
                crop.round(r);
                Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
                float scale = 1f;
                if (maxX > 0 && maxY > 0) {
                    scale = Math.min(1f, Math.min(maxX / (float) r.width(), maxY / (float) r.height()));
                }
                if (scale < 1f) {
                    cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(r.width() * scale)), Math.max(1, Math.round(r.height() * scale)), true);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                cropped.compress(format, quality, bytes);
                out = bytes.toByteArray();
            }
            try (OutputStream stream = getContentResolver().openOutputStream(output)) {
                stream.write(out);
            }
            Intent result = new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_PREFIX + ".CropAspectRatio", crop.width() / crop.height())
                    .putExtra(UCrop.EXTRA_PREFIX + ".ImageWidth", Math.round(crop.width()))
                    .putExtra(UCrop.EXTRA_PREFIX + ".ImageHeight", Math.round(crop.height()))
                    .putExtra(UCrop.EXTRA_PREFIX + ".OffsetX", Math.round(crop.left))
                    .putExtra(UCrop.EXTRA_PREFIX + ".OffsetY", Math.round(crop.top))
                    .putExtra(UCrop.EXTRA_PREFIX + ".Portal", extras.getString(UCrop.Options.EXTRA_ENTRY_POINT))
                    .putExtra(UCrop.EXTRA_PREFIX + ".animProcess", animProcess);
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Throwable error) {
        Log.e(TAG, "crop failed", error);
        setResult(RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_PREFIX + ".Error", error));
        finish();
    }

    private byte[] read(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no input Uri");
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Decoded within maxBitmapSize (when set) and turned upright by its EXIF orientation. */
    private Bitmap decode(byte[] data, int maxBitmapSize) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (maxBitmapSize > 0 && Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxBitmapSize) {
            opts.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (decoded == null) {
            throw new IOException("cannot decode the image");
        }
        int orientation = new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Mirrored EXIF orientations get 0 degrees here and a translation of 1; uCrop maps them to
        // a rotation and a translation of -1.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        exifInfo = new ExifInfo(orientation, degrees, 1);
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
        }
        return decoded;
    }

    private static RectF cropRect(int w, int h, float ratioX, float ratioY) {
        if (ratioX <= 0 || ratioY <= 0) {
            return new RectF(0, 0, w, h);
        }
        float ratio = ratioX / ratioY;
        float cw = w;
        float ch = w / ratio;
        if (ch > h) {
            ch = h;
            cw = h * ratio;
        }
        return new RectF((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f);
    }

    /** "gif" or "webp" for an animated source, else null. */
    private static String animatedFormat(byte[] data) {
        if (data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "gif";
        }
        if (data.length > 30 && data[0] == 'R' && data[8] == 'W' && data[12] == 'V' && data[13] == 'P'
                && data[14] == '8' && data[15] == 'X' && (data[20] & 0x02) != 0) {
            return "webp";
        }
        return null;
    }
}
