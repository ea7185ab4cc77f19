/*
 * Holds the state of one sticker placed on an editing canvas: its bitmap, the Matrix that
 * positions it, its dashed outline paint and, for text stickers, the text with its fill, stroke,
 * background and shadow styles. The constructor centers the bitmap on the canvas and records
 * corner and center points in bitmap coordinates. When the bitmap is replaced, setBitmap must be
 * followed by updateBounds so the stored size, points and position match the new image. The
 * remaining members are getters and setters.
 */
package com.yalantis.ucrop.widgets.photoeditor;

import app.maker.textedit.ColorGradient;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;
import com.bratelio.sticker.moudle.maker.StickerBitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.view.Gravity;

import com.calrolin.common.utils.DisplayUtils;

public class EditableSticker {
    /**
     * getPoints returns this array itself, so writes made by a caller change the sticker's state
     * directly.
     */
    private float[] points = new float[10];
    private Paint paint;
    private Bitmap bitmap;
    private Matrix matrix;
    /**
     * width and height hold the size of the bitmap at the last constructor or updateBounds call;
     * updateBounds compares them against the current bitmap.
     */
    private float width;
    private float height;
    private float scale = 1;
    /**
     * Ten floats as x,y pairs in bitmap coordinates: the four corners clockwise from top-left,
     * then the center.
     */
    private float[] boundsPoints;
    private int layerIndex;
    private StickerBitmap sticker;
    private String text = null;
    private PlainGradient textColor = PlainGradient.defaultGradient;
    private StrokeGradient textStrokeColor = StrokeGradient.defaultInstance;
    private ColorGradient textBgColor = ColorGradient.defaultGradient;
    private ShadowColor textShadow = null;
    private float textSize = 52;
    private int mode = 0;
    private int gravityFlags = Gravity.END;
    private boolean mirrored;
    private boolean locked = false;
    private boolean editable = false;
    private String styleName;

    public EditableSticker(int layerIndex, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The paint draws a dashed outline 1 dp wide, with 16 units drawn and then 6 skipped along
        // the path.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) DisplayUtils.dpToPx(1.0f));

        paint.setColor(Color.parseColor("#F2F2F2"));
        PathEffect effect = new DashPathEffect(new float[]{16, 6}, 0);
        paint.setPathEffect(effect);

        this.matrix = new Matrix();
        // The division is done in int before the cast, so odd differences round toward zero: a
        // 1080 wide canvas and a 301 wide bitmap give (1080 - 301) / 2 = 389, not 389.5.
        float translationX = (float) ((canvasWidth - bitmap.getWidth()) / 2);
        float translationY = (float) ((canvasHeight - bitmap.getHeight()) / 2);
        this.matrix.postTranslate(translationX, translationY);
        float bitmapWidth = (float) bitmap.getWidth();
        float bitmapHeight = (float) bitmap.getHeight();
        this.width = bitmapWidth;
        this.height = bitmapHeight;
        this.layerIndex = layerIndex;
        this.boundsPoints = new float[]{
                0.0f, 0.0f,
                bitmapWidth, 0.0f,
                bitmapWidth, bitmapHeight,
                0.0f, bitmapHeight,
                bitmapWidth / 2, bitmapHeight / 2};
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setTextBgColor(ColorGradient textBgColor) {
        this.textBgColor = textBgColor;
    }

    public void setTextColor(PlainGradient textColor) {
        this.textColor = textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextShadow(ShadowColor textShadow) {
        this.textShadow = textShadow;
    }

    public void setTextStrokeColor(StrokeGradient textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stores the given Matrix object itself, so later changes to that object move the sticker.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public int getGravity() {
        return gravityFlags;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public float getTextSize() {
        return textSize;
    }

    public float[] getPoints() {
        return this.points;
    }

    public float[] getBoundsPoints() {
        return this.boundsPoints;
    }

    public float getScale() {
        return this.scale;
    }

    public StickerBitmap getSticker() {
        return sticker;
    }

    public String getStyleName() {
        // Both the marker "no_style" and a null name read as the empty string, so callers never
        // receive null.
        if (TextUtils.equals("no_style", styleName)) {
            return "";
        }
        return styleName == null ? "" : styleName;
    }

    public ColorGradient getTextBgColor() {
        return textBgColor;
    }

    public PlainGradient getTextColor() {
        return textColor;
    }

    public String getText() {
        return this.text;
    }

    public ShadowColor getTextShadow() {
        return textShadow;
    }

    public StrokeGradient getTextStrokeColor() {
        return textStrokeColor;
    }

    public int getMode() {
        return this.mode;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean hasText() {
        // True only for text that is non-null and non-empty.
        return !TextUtils.isEmpty(text);
    }

    /**
     * Call after setBitmap; at this point width and height still hold the old bitmap's size. The
     * matrix is shifted in canvas space by half the size change: an old width of 200 and a new
     * width of 160 move it 20 to the right. This keeps the center fixed when the matrix has no
     * rotation or scale.
     */
    public void updateBounds() {
        float bitmapWidth = (float) this.bitmap.getWidth();
        float bitmapHeight = (float) this.bitmap.getHeight();
        this.matrix.postTranslate((this.width - bitmapWidth) / 2, (this.height - bitmapHeight) / 2.0f);
        this.width = bitmapWidth;
        this.height = bitmapHeight;
        this.boundsPoints = new float[]{
                0.0f, 0.0f,
                bitmapWidth, 0.0f,
                bitmapWidth, bitmapHeight,
                0.0f, bitmapHeight,
                bitmapWidth / 2, bitmapHeight / 2};
    }


    public void setGravity(int gravity) {
        this.gravityFlags = gravity;
    }

    /**
     * Only swaps the image; size, bounds points and position stay as they were until updateBounds
     * runs.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
