/*
 * Fits a bitmap into the view and turns a finger gesture into a cut-out image file. onTouchEvent
 * records a path or drag rectangle in view coordinates, and onDraw outlines it while the finger is
 * down. On lift, cutout maps the shape into photo pixels through the inverse of photoMatrix, which
 * setPhoto and onSizeChanged rebuild. Cutting and saving run inside the touch handler, on the UI
 * thread.
 */
package com.bratelio.sticker.widgets.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;

import java.io.File;

/**
 * Shows the photo and cuts it by hand. Mode 0 only shows it; mode 1 (manual) cuts along the
 * closed line the finger draws; mode 2 (crop) cuts the rectangle the finger drags. The cut, with
 * transparency outside the shape, is saved as a webp and its path handed to the save listener,
 * between onCutoutStart and onCutoutEnd.
 */
public class CutoutView extends View {

    public interface OnCutoutListener {
        void onCutoutEnd();

        void onCutoutStart();
    }

    public interface OnSaveCompleteListener {
        void onSaveComplete(String path);
    }

    private Bitmap photo;
    private int mode = 0;
    /**
     * Maps photo pixels to view coordinates; it is the identity while there is no photo or the
     * view has no size.
     */
    private final Matrix photoMatrix = new Matrix();
    private final Path touchPath = new Path();
    private float startX;
    private float startY;
    private final RectF cropRect = new RectF();
    private boolean touching;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCutoutListener cutoutListener;
    private OnSaveCompleteListener saveListener;

    public CutoutView(Context context) {
        super(context);
        init();
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        linePaint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
    }

    /**
     * Switching mode drops any gesture in progress, so no half-drawn outline carries over.
     */
    public void setMode(int mode) {
        this.mode = mode;
        touching = false;
        touchPath.reset();
        invalidate();
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        updateMatrix();
        invalidate();
    }

    public void setOnCutoutListener(OnCutoutListener listener) {
        this.cutoutListener = listener;
    }

    public void setOnSaveCompleteListener(OnSaveCompleteListener listener) {
        this.saveListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        photoMatrix.reset();
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio and centres the photo: a 1000x500 photo in a 500x500 view
        // scales by 0.5 to 500x250, shifted down by 125.
        photoMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo != null) {
            canvas.drawBitmap(photo, photoMatrix, null);
        }
        if (touching) {
            if (mode == 1) {
                canvas.drawPath(touchPath, linePaint);
            } else if (mode == 2) {
                canvas.drawRect(cropRect, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a photo, or in mode 0, touches go to the default View handling. Otherwise the
        // true returned below claims the whole gesture, which is what brings in the move and up
        // events.
        if (photo == null || (mode != 1 && mode != 2)) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                startX = x;
                startY = y;
                touchPath.reset();
                touchPath.moveTo(x, y);
                cropRect.set(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchPath.lineTo(x, y);
                cropRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                break;
            case MotionEvent.ACTION_UP:
                // Closing joins the last point to the first, so a loose stroke still bounds an
                // area to clip.
                touchPath.close();
                touching = false;
                Path shape = new Path();
                if (mode == 1) {
                    shape.set(touchPath);
                } else {
                    // A tap with no move leaves cropRect empty, and cutout then rejects it as
                    // smaller than 2 pixels.
                    shape.addRect(cropRect, Path.Direction.CW);
                }
                touchPath.reset();
                cutout(shape);
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                touchPath.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Cuts the photo by a shape given in view coordinates. */
    private void cutout(Path viewShape) {
        Matrix toPhoto = new Matrix();
        // If the matrix cannot be inverted, such as with a zero scale, nothing is cut.
        if (!photoMatrix.invert(toPhoto)) {
            return;
        }
        Path shape = new Path(viewShape);
        shape.transform(toPhoto);
        RectF bounds = new RectF();
        shape.computeBounds(bounds, true);
        // intersect clamps bounds to the photo in place. A shape wholly outside the photo, or
        // under 2 pixels wide or high, ends here before onCutoutStart, so no listener is called.
        if (!bounds.intersect(0, 0, photo.getWidth(), photo.getHeight())
                || bounds.width() < 2 || bounds.height() < 2) {
            return;
        }
        if (cutoutListener != null) {
            cutoutListener.onCutoutStart();
        }
        // The size is truncated to whole pixels. A new ARGB_8888 bitmap starts fully transparent,
        // which leaves everything outside the shape clear.
        Bitmap result = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the bounds' corner puts the shape's top-left at the bitmap origin. The full
        // photo is then drawn at 0,0 through the clip, so only the part inside the shape lands.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.clipPath(shape);
        canvas.drawBitmap(photo, 0, 0, null);

        String dir = FileUtils.externalPath + File.separator + "temp";
        FileUtils.makeDirs(dir);
        // The file name is fixed, so each cut overwrites the previous one. Listeners get the path,
        // not the bitmap, which is recycled right after saving.
        String path = dir + File.separator + ".cut_manual.webp";
        boolean saved = BitmapUtils.saveBitmap(result, path);
        result.recycle();
        if (saved && saveListener != null) {
            saveListener.onSaveComplete(path);
        }
        // onCutoutEnd follows every onCutoutStart, whether the save worked or not.
        if (cutoutListener != null) {
            cutoutListener.onCutoutEnd();
        }
    }
}
