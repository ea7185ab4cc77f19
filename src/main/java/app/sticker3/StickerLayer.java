/*
 * Holds the state of one layer in a sticker editor: its bitmap, a transform Matrix, flip and scale
 * values, selection, a dashed border paint, and text styling values that are stored and returned
 * unchanged. The constructor translates the matrix to centre the bitmap on a screen of the given
 * size and records the bitmap's local corners and centre in bounds. After setBitmap swaps in a
 * bitmap of another size, updateBounds must be called; until then width, height and bounds still
 * describe the old bitmap.
 */
package app.sticker3;

import app.maker.textedit.ColorGradient;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.moudle.maker.StickerBitmap;

public class StickerLayer {

    private boolean selected;

    private StickerBitmap stickerBitmap;

    /**
     * Ten-float array, the same length as bounds, handed out by getPointBuffer and never written
     * here.
     */
    private float[] pointBuffer = new float[10];

    /**
     * Size of the bitmap last measured by the constructor or updateBounds, used to work out the
     * shift when the bitmap size changes.
     */
    private float width, height;

    private int layerId;

    private Paint borderPaint;

    private Matrix matrix;

    private boolean flipX = false, flipY = false;

    /**
     * Kept separately from matrix; setting it does not change the transform.
     */
    private float scale = 1f;

    private Bitmap bitmap;

    /**
     * Local, untransformed points: top-left at 0 and 1, top-right at 2 and 3, bottom-right at 4
     * and 5, bottom-left at 6 and 7, centre at 8 and 9.
     */
    private float[] bounds;

    private String styleId;
    private String text = null;

    private PlainGradient borderStyle = PlainGradient.DEFAULT;
    private StrokeGradient textAlign = StrokeGradient.DEFAULT;
    private ColorGradient fontStyle = ColorGradient.DEFAULT;

    private ShadowColor shadow = null;

    private float textSize = 52;

    private int opacity = 0;

    private int gravity = Gravity.END;

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStickerBitmap(StickerBitmap stickerBitmap) {
        this.stickerBitmap = stickerBitmap;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setFontStyle(ColorGradient fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setBorderStyle(PlainGradient borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShadow(ShadowColor shadow) {
        this.shadow = shadow;
    }

    public void setTextAlign(StrokeGradient textAlign) {
        this.textAlign = textAlign;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }


    public int getGravity() {
        return gravity;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * The bitmap must be non-null, since its size is read right away.
     */
    public StickerLayer(int layerId, Bitmap bitmap, int screenWidth, int screenHeight) {
        this.bitmap = bitmap;
        borderPaint = new Paint();

        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);

        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is a 1 dp dashed stroke, with dashes of 16 on and 6 off.
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
        borderPaint.setColor(Color.parseColor("#F2F2F2"));
        borderPaint.setPathEffect(new DashPathEffect(new float[]{16, 6}, 0));
        matrix = new Matrix();

        // The subtraction and halving are integer arithmetic before the float assignment, so an
        // odd difference rounds toward zero: a screen 1081 wide and a bitmap 500 wide give 290,
        // not 290.5.
        float diffX = (screenWidth - bitmap.getWidth()) / 2;
        float diffY = (screenHeight - bitmap.getHeight()) / 2;
        matrix.postTranslate(diffX, diffY);

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        this.layerId = layerId;

        bounds = new float[10];
        bounds[8] = width / 2;
        bounds[9] = height / 2;

        bounds[0] = 0;
        bounds[1] = 0;

        bounds[2] = width;
        bounds[3] = 0;

        bounds[4] = width;
        bounds[5] = height;

        bounds[6] = 0;
        bounds[7] = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float[] getPointBuffer() {
        return pointBuffer;
    }

    public float[] getBounds() {
        return bounds;
    }

    public float getScale() {
        return scale;
    }

    public StickerBitmap getStickerBitmap() {
        return stickerBitmap;
    }

    /**
     * Treats "no_style", null and empty alike, returning an empty string for all three.
     */
    public String getStyleId() {
        if (TextUtils.equals("no_style", this.styleId) || TextUtils.isEmpty(this.styleId)) {
            return "";
        }
        return this.styleId;
    }

    public ColorGradient getFontStyle() {
        return fontStyle;
    }

    public PlainGradient getBorderStyle() {
        return borderStyle;
    }

    public String getText() {
        return text;
    }

    public ShadowColor getShadow() {
        return shadow;
    }

    public StrokeGradient getTextAlign() {
        return textAlign;
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    public int getLayerId() {
        return layerId;
    }

    public int getOpacity() {
        return opacity;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Call after setBitmap with a bitmap of a new size. The matrix is post-translated by half the
     * size change: going from width 200 to 100 shifts right by 50, which keeps the centre in place
     * while the matrix has no scale or rotation.
     */
    public void updateBounds() {

        float x = bitmap.getWidth();
        float y = bitmap.getHeight();

        float diffX = (width - x) / 2;
        float diffY = (height - y) / 2;
        matrix.postTranslate(diffX, diffY);

        width = x;
        height = y;

        // A new array replaces bounds, so any array obtained earlier from getBounds keeps the old
        // values.
        bounds = new float[10];
        bounds[8] = x / 2;
        bounds[9] = y / 2;

        bounds[0] = 0;
        bounds[1] = 0;

        bounds[2] = x;
        bounds[3] = 0;

        bounds[4] = x;
        bounds[5] = y;

        bounds[6] = 0;
        bounds[7] = y;

    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isTouched) {
        this.selected = isTouched;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

}
