/*
 * A touch-driven image editor view that erases parts of a background bitmap and lets the user
 * place, move, rotate, scale, select and delete sticker bitmaps drawn over it. Touch handling has
 * two paths. With no drawing mode set, dispatchTouchEvent consumes every event for sticker
 * gestures. With a mode set, events go to onTouchEvent, which feeds the erase path helpers or the
 * background colour-removal task. Erase strokes and bitmap snapshots are kept on a shared undo
 * stack that onDraw replays. getTemplate and getStickerRegion export sticker placement and text
 * styling in a 512-unit-wide coordinate space.
 */
package com.yalantis.ucrop.widgets.photoeditor;

import app.maker.textedit.ColorGradient;
import app.maker.textedit.GradientColors;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;

import app.registry.ManagerRegistry;

import app.sticker3.ScreenUtils;

import com.bratelio.sticker.utils.CollectionUtils;
import core.AppContext;

import com.calrolin.common.utils.DisplayUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.yalantis.ucrop.R;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.Region;
import com.bratelio.sticker.moudle.maker.StickerBitmap;
import com.bratelio.sticker.moudle.maker.StickerTemplate;
import com.bratelio.sticker.moudle.maker.StyledColor;
import com.bratelio.sticker.moudle.maker.TextShadow;
import com.bratelio.sticker.moudle.maker.TextStyle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Stickers are drawn in list order, so the last entry is topmost; setFocusSticker moves the
 * focused one to the end to keep it on top. focusIndex is -1 whenever nothing is focused.
 */
public class DrawView extends View {

    /**
     * Runs colour removal off the main thread and shows a loading indicator from onPreExecute
     * until the result is applied in onPostExecute. The view is held weakly so a pending task does
     * not keep a detached view alive.
     */
    private static class AutoClearTask extends AsyncTask<Integer, Void, Bitmap> {

        private WeakReference<DrawView> viewRef;

        AutoClearTask(DrawView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The current background is pushed onto the undo stack as a snapshot entry with a null
            // path before the background is replaced, so it can be restored later.
            ManagerRegistry.getInstance().getDownloadManager()
                    .showLoading(viewRef.get().getContext());
            viewRef.get().undoStack.push(new Pair<Pair<Path, Paint>, Bitmap>(
                    null, viewRef.get().backgroundBitmap
            ));
        }

        /**
         * Matches every pixel in the whole image against the colour at the touched point, not only
         * pixels connected to it, and returns a new ARGB_8888 bitmap. The source bitmap is left
         * unchanged.
         */
        protected Bitmap removeSimilarColor(Integer... point) {

            Bitmap img = viewRef.get().backgroundBitmap;

            int startX = point[0];
            int startY = point[1];

            // The touch position is used directly as a bitmap coordinate, so this relies on the
            // bitmap having been resized to the view size by resizeBitmap.
            int targetColor = img.getPixel(startX, startY);

            int imgHeight = img.getHeight();
            int imgWidth = img.getWidth();

            // All pixels are copied into one row-major array, so the pixel at (x, y) sits at index
            // y * width + x.
            int[] imgPixels = new int[imgHeight * imgWidth];
            img.getPixels(imgPixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

            // The comparisons are strict on both sides, so each channel must be within DELTA - 1
            // of the target. For example, a target red of 100 accepts red values 81 to 119 but not
            // 80 or 120.
            int DELTA = 20;
            int pixelAlpha = Color.alpha(targetColor);
            int pixelRed = Color.red(targetColor);
            int pixelGreen = Color.green(targetColor);
            int pixelBlue = Color.blue(targetColor);

            for (int y = 0; y < imgHeight; y++) {
                for (int x = 0; x < imgWidth; x++) {
                    int pixel = imgPixels[y * imgWidth + x];
                    int alpha = Color.alpha(pixel);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);

                    // All four channels, alpha included, must fall within the window at the same
                    // time for the pixel to be cleared.
                    if ((pixelAlpha - DELTA < alpha && alpha < pixelAlpha + DELTA) &&
                            (pixelRed - DELTA < red && red < pixelRed + DELTA) &&
                            (pixelGreen - DELTA < green && green < pixelGreen + DELTA) &&
                            (pixelBlue - DELTA < blue && blue < pixelBlue + DELTA)) {
                        imgPixels[y * imgWidth + x] = Color.TRANSPARENT;
                    }
                }
            }

            // A fresh bitmap is built because the background may not be mutable. The old one stays
            // referenced by the undo snapshot pushed in onPreExecute.
            Bitmap newImg = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            newImg.setPixels(imgPixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            return newImg;
        }

        /**
         * Runs on the main thread after doInBackground. It swaps in the cleared bitmap, enables
         * the undo control and hides the loading indicator. If the view has been collected, it
         * only hides the indicator.
         */
        protected void applyClearedBitmap(Bitmap img) {
            super.onPostExecute(img);
            DrawView view = viewRef.get();
            if (view == null) {
                ManagerRegistry.getInstance().getDownloadManager().hideLoading();
                return;
            }
            // Assigning the field directly skips resizeBitmap. The result already has the same
            // dimensions as the bitmap it was computed from.
            view.backgroundBitmap = img;
            if (view.undoView != null) view.undoView.setEnabled(true);
            ManagerRegistry.getInstance().getDownloadManager().hideLoading();
            view.invalidate();
        }

        @Override
        protected Bitmap doInBackground(Integer[] params) {
            return removeSimilarColor(params);
        }

        @Override
        protected void onPostExecute(Bitmap img) {
            applyClearedBitmap(img);
        }
    }

    public interface OnDrawViewClickListener {
        void onDrawViewClick();
    }

    /**
     * Called with -1 and a null sticker on either side when focus is gained from nothing or lost
     * entirely.
     */
    public interface OnStickerFocusChangeListener {
        void onStickerFocusChanged(int previousIndex, EditableSticker previousSticker, int currentIndex, EditableSticker currentSticker);
    }

    public interface OnTextStickerSelectListener {
        void onTextStickerTap(int index, String text, PlainGradient textColor, StrokeGradient stroke, ColorGradient bgColor, ShadowColor shadow, float textSize, int fontStyle, int gravity, String styleName);

        void onTextStickerEdit(int index, String text, PlainGradient textColor, StrokeGradient stroke, ColorGradient bgColor, ShadowColor shadow, float textSize, int fontStyle, int gravity, String styleName);
    }

    /**
     * A null mode means sticker interaction. AUTO_CLEAR and MANUAL_CLEAR route touches to colour
     * removal and freehand erasing. ZOOM routes touches to neither path and leaves them to the
     * base View.
     */
    public enum DrawMode {
        AUTO_CLEAR,
        MANUAL_CLEAR,
        ZOOM
    }

    /**
     * Pixel size read once from a dimension resource. It sets the text size of textPaint.
     */
    private final int textSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.c);

    private RectF bounds;
    private DrawMode mode;
    private Bitmap backgroundBitmap;

    /**
     * Each entry is either an erase stroke, holding a path with its paint and a null bitmap, or a
     * background snapshot, holding a null path and the earlier bitmap. onDraw replays only entries
     * that have a path.
     */
    private final Stack<Pair<Pair<Path, Paint>, Bitmap>> undoStack = new Stack<>();
    private final Stack<Pair<Pair<Path, Paint>, Bitmap>> redoStack = new Stack<>();

    private View undoView;
    private View redoView;

    private Paint erasePaint;
    private Path currentPath;

    /**
     * The last accepted point of the current erase stroke. Updated only after a move passes the
     * 4-pixel threshold in moveManualPath.
     */
    private float lastTouchX;
    private float lastTouchY;

    private Bitmap rotateIcon;
    private Bitmap deleteIcon;
    private Bitmap editIcon;
    private float rotateIconWidth;
    private float rotateIconHeight;
    private float deleteIconWidth;
    private float deleteIconHeight;
    private float editIconWidth;
    private float editIconHeight;
    /**
     * Reused scratch corners for containsPoint's hit test. They are overwritten on every call and
     * only valid during it.
     */
    private final PointF topLeft = new PointF();
    private final PointF topRight = new PointF();
    private final PointF bottomLeft = new PointF();
    private final PointF bottomRight = new PointF();
    /**
     * Set on ACTION_DOWN over the delete or edit icon. The action fires only if ACTION_UP lands on
     * the same icon. Both flags are reset in the shared UP/CANCEL block.
     */
    private boolean deleteTouched = false;
    private boolean editTouched = false;
    private boolean rotating;
    /**
     * Time of the last ACTION_DOWN. ACTION_UP compares against it to treat a release within 500 ms
     * as a tap.
     */
    private long lastDownTime = 0;

    /**
     * When true, stickers marked locked are skipped entirely in drawStickers, border included. The
     * focused sticker's icons are still drawn when touch is enabled.
     */
    private boolean hideFeatureEnabled = false;

    private final List<EditableSticker> stickers = new ArrayList<>();
    private int focusIndex = -1;
    /**
     * The sticker that was focused when the previous gesture ended. A tap reports a text sticker
     * only if it is still this same object, so the first tap on an unfocused sticker just selects
     * it.
     */
    private EditableSticker focusedSticker;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * Distance difference captured on ACTION_DOWN over the rotate icon, between the finger and the
     * corner at points[0..1], both measured from the pivot. Subtracting it during moves keeps the
     * finger's initial offset from turning into a sudden scale jump.
     */
    private float scaleOffset;
    private Paint textPaint;

    /**
     * When false, dispatchTouchEvent swallows every event and drawStickers omits the rotate,
     * delete and edit icons.
     */
    private boolean touchEnabled = true;

    private SparseArray<Typeface> typefaces;
    private OnTextStickerSelectListener textStickerListener;
    private OnStickerFocusChangeListener focusChangeListener;
    private OnDrawViewClickListener clickListener;

    private final int borderWidth = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.b);
    private final int handleSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.a);
    private final int maxStickerWidth = DisplayUtils.getScreenWidth(AppContext.getContext()) * 2 / 3;
    private final int largeTextSize = (int) (textSize * 1.1f);

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eraser paint: the CLEAR transfer mode wipes the pixels the stroke covers. Round joins
        // and caps give the stroke smooth ends. Its width comes only from setStrokeWidth.
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setDither(true);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        currentPath = new Path();

        loadIcons();
        initTypefaces();
    }

    /**
     * Replaces the background with a copy scaled to the given size so bitmap pixels line up
     * one-to-one with view coordinates. It does nothing before layout, when a size is zero, or
     * when no background is set.
     */
    private void resizeBitmap(int width, int height) {
        if (width <= 0 || height <= 0) return;
        if (backgroundBitmap == null) return;

        backgroundBitmap = ManagerRegistry.getInstance().getSessionManager().resize(backgroundBitmap, width, height);
        // Marks the bitmap as having alpha so pixels made transparent by erasing or colour removal
        // show through.
        backgroundBitmap.setHasAlpha(true);
        invalidate();
    }

    /**
     * The signed angle change, in degrees, between the previous and current finger positions,
     * measured around the focused sticker's pivot at points[8..9]. For example, moving from 10° to
     * 25° returns 15. Crossing the ±180° seam gives a jump of about 360, which postRotate treats
     * as a full turn.
     */
    private float getRotationDelta(MotionEvent event) {
        float oldAngle = getAngleToCenter(lastX, lastY);
        float newAngle = getAngleToCenter(event.getX(), event.getY());
        return newAngle - oldAngle;
    }

    /**
     * Used on ACTION_UP to decide whether a plain tap may fall through to the view click listener.
     * Any text sticker blocks it.
     */
    private boolean hasNoTextStickers() {
        if (stickers.isEmpty()) return true;
        for (EditableSticker sticker : stickers) {
            if (sticker.hasText()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops moves shorter than 4 pixels on both axes. Each accepted move adds a quadratic curve
     * whose control point is the previous point and whose end is the midpoint. For example, from
     * (0,0) to (10,0) the curve ends at (5,0), which smooths the stroke.
     */
    private void moveManualPath(float posX, float posY) {
        if (mode == DrawMode.MANUAL_CLEAR) {
            float dX = Math.abs(posX - lastTouchX);
            float dY = Math.abs(posY - lastTouchY);
            if (dX >= 4 || dY >= 4) {
                currentPath.quadTo(lastTouchX,
                        lastTouchY,
                        (posX + lastTouchX) / 2,
                        (posY + lastTouchY) / 2
                );
                lastTouchX = posX;
                lastTouchY = posY;
            }
        }
    }

    /**
     * Starts a new erase gesture. Any new action discards the redo history. In AUTO_CLEAR the
     * touch point is truncated to integers and handed to the background task; otherwise it opens a
     * new path.
     */
    private void startPath(float posX, float posY) {
        lastTouchX = posX;
        lastTouchY = posY;

        redoStack.clear();
        if (redoView != null) redoView.setEnabled(false);

        if (mode == DrawMode.AUTO_CLEAR) {
            new AutoClearTask(this)
                    .execute((int) posX, (int) posY);
        } else {
            currentPath.moveTo(posX, posY);
        }

        invalidate();
    }

    /**
     * Closes the stroke to the last point and pushes it together with the current paint onto the
     * undo stack. This happens only in MANUAL_CLEAR, so auto-clear taps add no path entry here.
     */
    private void endPath() {
        if (mode == DrawMode.MANUAL_CLEAR) {
            currentPath.lineTo(lastTouchX, lastTouchY);
            undoStack.push(new Pair<>(
                    new Pair<>(currentPath, erasePaint),
                    null));
            // A new Path is needed because the undo entry keeps a reference to the finished one.
            // Reusing it would alter strokes already recorded.
            currentPath = new Path();
            if (undoView != null) undoView.setEnabled(true);
        }
    }

    /**
     * Returns the first sticker flagged mirrored. setFocusSticker leaves at most the focused
     * sticker with that flag, so this yields the focused sticker or null.
     */
    private EditableSticker getFocusSticker() {
        for (EditableSticker sticker : stickers) {
            if (sticker.isMirrored()) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Distance from the given point to the focused sticker's pivot at points[8..9]. The callers
     * guard focusIndex before using it.
     */
    private float getDistanceToCenter(float posX, float posY) {
        return (float) ScreenUtils.distance(posX, posY, stickers.get(focusIndex).getPoints()[8], stickers.get(focusIndex).getPoints()[9]);
    }

    private float getAngleToCenter(float posX, float posY) {
        double dX = posX - stickers.get(focusIndex).getPoints()[8];
        double dY = posY - stickers.get(focusIndex).getPoints()[9];
        return (float) Math.toDegrees(Math.atan2(dY, dX));
    }

    /**
     * Receives a drag delta, not a position. It adds the delta to the focused sticker's pivot and
     * checks that the moved pivot is still inside the view bounds. A drag step is applied only if
     * the sticker's pivot would stay on screen.
     */
    private boolean isPointInSticker(float posX, float posY) {
        if (focusIndex < 0 || focusIndex >= stickers.size()) return false;
        posX = posX + stickers.get(focusIndex).getPoints()[8];
        posY = posY + stickers.get(focusIndex).getPoints()[9];
        return bounds.contains(posX, posY);
    }

    /**
     * Fires the edit callback only for a text sticker that is mirrored and equal to
     * focusedSticker. It first locks the sticker, so with the hide feature on it is hidden while
     * it is being edited.
     */
    private void notifyTextStickerEdit() {
        EditableSticker sticker = stickers.get(focusIndex);

        // 触摸回调
        if (null != textStickerListener && sticker.isMirrored() && sticker.hasText() && focusedSticker == sticker) {
            sticker.setLocked(true);
            postInvalidate();
            textStickerListener.onTextStickerEdit(focusIndex
                    , sticker.getText()
                    , sticker.getTextColor()
                    , sticker.getTextStrokeColor()
                    , sticker.getTextBgColor()
                    , sticker.getTextShadow()
                    , sticker.getTextSize()
                    , sticker.getMode()
                    , sticker.getGravity()
                    , sticker.getStyleName());
        }
    }

    /**
     * Refreshes each sticker's on-screen corner points from its matrix before drawing, because hit
     * tests and icon positions read these cached points. Points 0–1, 2–3 and 4–5 anchor the
     * delete, edit and rotate icons, and 8–9 is the pivot.
     */
    private void drawStickers(Canvas canvas) {

        //绘制贴纸部分
        if (stickers.size() > 0) {

            for (int i = 0; i < stickers.size(); i++) {
                stickers.get(i).getMatrix().mapPoints(
                        stickers.get(i).getPoints(),
                        stickers.get(i).getBoundsPoints()
                );

                // Locked stickers are skipped only while the hide feature is on. Otherwise every
                // sticker bitmap is drawn through its matrix.
                if (!hideFeatureEnabled || !stickers.get(i).isLocked()) {
                    canvas.drawBitmap(stickers.get(i).getBitmap(), stickers.get(i).getMatrix(), null);
                }

                if (stickers.get(i).isMirrored()) {
                    if (!hideFeatureEnabled || !stickers.get(i).isLocked()) {
                        // 绘制边框
                        scratchMatrix.reset();
                        // To draw an axis-aligned rounded border on a rotated sticker, the two
                        // opposite corners are rotated back by the sticker's angle around the
                        // pivot. The canvas is rotated forward to draw, then rotated back so later
                        // stickers are unaffected.
                        Region region = getStickerRegion(stickers.get(i));
                        scratchMatrix.setRotate(-region.getRotation(), stickers.get(i).getPoints()[8], stickers.get(i).getPoints()[9]);

                        float[] leftTop = new float[]{stickers.get(i).getPoints()[0], stickers.get(i).getPoints()[1]};
                        float[] rightBottom = new float[]{stickers.get(i).getPoints()[4], stickers.get(i).getPoints()[5]};
                        scratchMatrix.mapPoints(leftTop);
                        scratchMatrix.mapPoints(rightBottom);

                        canvas.rotate(region.getRotation(), stickers.get(i).getPoints()[8], stickers.get(i).getPoints()[9]);
                        canvas.drawRoundRect(new RectF(leftTop[0], leftTop[1], rightBottom[0], rightBottom[1])
                                , DisplayUtils.dp2px(10f)
                                , DisplayUtils.dp2px(10f)
                                , stickers.get(i).getPaint());
                        canvas.rotate(-region.getRotation(), stickers.get(i).getPoints()[8], stickers.get(i).getPoints()[9]);
                    }

                    if (touchEnabled) {
                        // 绘制 图标
                        canvas.drawBitmap(rotateIcon
                                , stickers.get(i).getPoints()[4] - rotateIconWidth / 2
                                , stickers.get(i).getPoints()[5] - rotateIconHeight / 2
                                , null);

                        // The editable flag is true while a finger is down or moving, so the
                        // delete icon disappears during a gesture.
                        if (!stickers.get(i).isEditable()) {
                            canvas.drawBitmap(deleteIcon
                                    , stickers.get(i).getPoints()[0] - deleteIconWidth / 2
                                    , stickers.get(i).getPoints()[1] - deleteIconHeight / 2
                                    , null);
                        }

                        // This checks the focused sticker rather than sticker i. It runs only
                        // inside the mirrored branch, which is the focused sticker.
                        if (isFocusTextSticker()) {
                            canvas.drawBitmap(editIcon
                                    , stickers.get(i).getPoints()[2] - editIconWidth / 2
                                    , stickers.get(i).getPoints()[3] - editIconHeight / 2
                                    , null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts a text sticker into the exported style: font name, alignment, fill, background,
     * stroke and shadow colours as hex strings, and sizes rescaled to the 512-unit space. Colour
     * kind 1 is solid and kind 2 is a gradient. Any other kind leaves that colour null.
     */
    private TextStyle buildTextStyle(EditableSticker sticker) {
        String fontFamily = null;

        try {
            // An unknown font id throws NotFoundException, which is swallowed so the style is
            // still built with a null font family.
            fontFamily = TextStyle.fontResIdToName(sticker.getMode());
        } catch (Resources.NotFoundException ignore) {

        }

        // Gravity values other than START, CENTER and END fall back to "center".
        String align = "center";
        switch (sticker.getGravity()) {
            case Gravity.START:
                align = "start";
                break;
            case Gravity.CENTER:
                align = "center";
                break;
            case Gravity.END:
                align = "end";
                break;
        }

        StyledColor textColor = null;
        GradientColors stickerTextColor = sticker.getTextColor();
        switch (stickerTextColor.getKind()) {
            case 1:
                textColor = StyledColor.solidColor(colorToHex(stickerTextColor.getFirstColor()));
                break;
            case 2:
                List<String> gradientColor = new ArrayList<>();

                for (int i = 0; i < stickerTextColor.getColors().length; i++) {
                    gradientColor.add(colorToHex(stickerTextColor.getColors()[i]));
                }

                textColor = StyledColor.gradientColor(stickerTextColor.direction, gradientColor);
                break;
        }

        // sp => 512px
        float textSize = TextStyle.spToWeb512Px((int) sticker.getTextSize());

        // 线宽
        float strokeWidth = TextStyle.phonePxToWeb512Px((int) sticker.getTextStrokeColor().getWidth()) / 2.0F;

        // Only a solid stroke (kind 1) is exported. For a gradient stroke the colour stays null
        // while the width computed above is still set.
        String stroke = null;
        GradientColors stickerStroke = sticker.getTextStrokeColor();
        switch (stickerStroke.getKind()) {
            case 1:
                stroke = colorToHex(stickerStroke.getFirstColor());
                break;
        }

        StyledColor textBgColor = null;
        GradientColors stickerTextBgColor = sticker.getTextBgColor();
        switch (stickerTextBgColor.getKind()) {
            case 1:
                textBgColor = StyledColor.solidColor(colorToHex(stickerTextBgColor.getFirstColor()));
                break;
            case 2:
                List<String> gradientColor = new ArrayList<>();

                for (int i = 0; i < stickerTextBgColor.getColors().length; i++) {
                    gradientColor.add(colorToHex(stickerTextBgColor.getColors()[i]));
                }

                textBgColor = StyledColor.gradientColor(stickerTextBgColor.direction, gradientColor);
                break;
        }

        TextShadow textShadow = null;
        ShadowColor stickerShadow = sticker.getTextShadow();
        // The shadow is optional. Without one, the style carries a null shadow.
        if (stickerShadow != null) {
            textShadow = new TextShadow(
                    stickerShadow.offsetX
                    , stickerShadow.offsetY
                    , stickerShadow.radius
                    , colorToHex(stickerShadow.getFirstColor())
            );
        }

        TextStyle textStyle = new TextStyle();
        textStyle.setFontSize(textSize);
        textStyle.setFontFamily(fontFamily);
        textStyle.setAlign(align);
        textStyle.setTextColor(textColor);
        textStyle.setTextBgColor(textBgColor);
        textStyle.setStroke(stroke);
        textStyle.setStrokeWidth(strokeWidth);
        textStyle.setTextShadow(textShadow);
        return textStyle;
    }

    /**
     * Drops the alpha byte and pads to six hex digits. For example, 0x80FF0000 gives "#FF0000" and
     * 0xFF00000A gives "#00000A".
     */
    private String colorToHex(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    //Returns count of stickers in drawView
    public int getStickerMarkSize() {
        return stickers.size();
    }

    /**
     * Icon sizes are cached so hit boxes and draw offsets can centre each icon on its sticker
     * corner without re-reading the bitmaps.
     */
    private void loadIcons() {
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.d);
        rotateIconWidth = rotateIcon.getWidth();
        rotateIconHeight = rotateIcon.getHeight();
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.e);
        deleteIconWidth = deleteIcon.getWidth();
        deleteIconHeight = deleteIcon.getHeight();
        editIcon = BitmapFactory.decodeResource(getResources(), R.drawable.f);
        editIconWidth = editIcon.getWidth();
        editIconHeight = editIcon.getHeight();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.b));
        textPaint.setTextSize(textSize);
    }

    /**
     * Marks only the sticker at the given index as mirrored, which is the focused flag used
     * throughout, and clears it on all others. The focused sticker is then moved to the end of the
     * list so it draws on top. For example, focusing index 0 of [A,B,C] gives [B,C,A] with
     * focusIndex 2. Passing -1 or an out-of-range index clears focus. The listener is told only
     * when the index or sticker actually changed.
     */
    private void setFocusSticker(int focusIndex) {
        // With no stickers left, focus is simply reset. The listener hears about it only if
        // something had been focused.
        if (stickers.isEmpty()) {
            if (this.focusIndex >= 0) {
                int previousFocus = this.focusIndex;
                this.focusIndex = -1;
                if (this.focusChangeListener != null) {
                    this.focusChangeListener.onStickerFocusChanged(previousFocus, null, -1, null);
                }
            }
        } else {

            int previousFocus = this.focusIndex;
            int newFocus = -1;
            EditableSticker previousFocusSticker = previousFocus >= 0 && previousFocus < this.stickers.size()
                    ? this.stickers.get(previousFocus) : null;

            for (int i = 0; i < this.stickers.size(); ++i) {

                if (i == focusIndex) {
                    this.stickers.get(i).setMirrored(true);
                    newFocus = i;
                } else {
                    this.stickers.get(i).setMirrored(false);
                }
            }

            // Moving to the end means focusIndex always becomes size - 1 when something is
            // focused.
            if (newFocus >= 0) {
                EditableSticker focusedSticker = this.stickers.remove(newFocus);
                this.stickers.add(focusedSticker);
                this.focusIndex = this.stickers.indexOf(focusedSticker);
            } else {
                this.focusIndex = -1;
            }

            EditableSticker currentFocusSticker = this.focusIndex >= 0 && this.focusIndex < this.stickers.size()
                    ? this.stickers.get(this.focusIndex) : null;

            // Comparing the sticker objects as well catches the case where the index stays the
            // same but a different sticker now occupies it.
            if (previousFocus != this.focusIndex || previousFocusSticker != currentFocusSticker) {
                if (this.focusChangeListener != null) {

                    this.focusChangeListener.onStickerFocusChanged(
                            previousFocus,
                            previousFocusSticker,
                            this.focusIndex,
                            currentFocusSticker
                    );
                }
            }
        }

    }

    //初始化默认字体
    private void initTypefaces() {
        // Bold is used both as the normal face and as the base for the italic face, keyed by the
        // Typeface style constants.
        typefaces = new SparseArray<>(2);
        typefaces.put(Typeface.NORMAL, Typeface.DEFAULT_BOLD);
        typefaces.put(Typeface.ITALIC, Typeface.create(Typeface.DEFAULT_BOLD, Typeface.ITALIC));
    }

    /**
     * Hit-tests from the end of the list down, so the topmost sticker wins where several overlap.
     * A miss clears focus and also forgets focusedSticker.
     */
    private boolean selectStickerAt(float posX, float posY) {
        // 贴纸，Z相倒序
        for (int i = stickers.size() - 1; i >= 0; i--) {
            EditableSticker sticker = stickers.get(i);

            // 轮询，找到合适的贴纸即返回
            if (containsPoint(posX, posY, sticker)) {
                setFocusSticker(i);
                return true;
            }
        }


        setFocusSticker(-1);
        focusedSticker = null;
        return false;
    }

    /**
     * Guards only the upper bound. It is called from drawStickers only while a mirrored sticker
     * exists, which means focusIndex is set.
     */
    private boolean isFocusTextSticker() {
        if (CollectionUtils.isEmpty(stickers)) {
            return false;
        }

        if (focusIndex >= stickers.size()) {
            return false;
        }
        return stickers.get(focusIndex).hasText();
    }

    /**
     * Maps the bitmap's four corners through the affine part of the sticker matrix into view
     * space. It then tests the resulting quadrilateral with an even-odd ray cast, so rotated and
     * scaled stickers are hit accurately.
     */
    private boolean containsPoint(float posX, float posY, EditableSticker sticker) {
        // Map the bitmap corners into view coordinates
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);

        // The zero terms are the corner's own x and y coordinates (0,0). The same a·x + b·y + c
        // form is used for the other three corners with the bitmap width and height.
        topLeft.x = values[0] * 0 + values[1] * 0 + values[2];
        topLeft.y = values[3] * 0 + values[4] * 0 + values[5];

        topRight.x = values[0] * sticker.getBitmap().getWidth() + values[1] * 0 + values[2];
        topRight.y = values[3] * sticker.getBitmap().getWidth() + values[4] * 0 + values[5];

        bottomLeft.x = values[0] * 0 + values[1] * sticker.getBitmap().getHeight() + values[2];
        bottomLeft.y = values[3] * 0 + values[4] * sticker.getBitmap().getHeight() + values[5];

        bottomRight.x = values[0] * sticker.getBitmap().getWidth() + values[1] * sticker.getBitmap().getHeight() + values[2];
        bottomRight.y = values[3] * sticker.getBitmap().getWidth() + values[4] * sticker.getBitmap().getHeight() + values[5];

        PointF point = new PointF(posX, posY);
        PointF[] polygon = {topLeft, topRight, bottomRight, bottomLeft};

        // Example: an unrotated 100×50 bitmap translated to (10,20) has corners (10,20), (110,20),
        // (110,70), (10,70). For the point (50,40) the horizontal edges are skipped, the left edge
        // at x=10 is not to the right, and the right edge at x=110 is. That is one crossing, so
        // the point is inside.
        int intersections = 0;
        for (int i = 0; i < 4; i++) {
            PointF pa = polygon[i];
            PointF pb = polygon[(i + 1) % 4];
            // Horizontal edges are skipped, which also avoids a division by zero below. The
            // half-open y range counts a vertex shared by two edges only once.
            if (pa.y == pb.y || point.y < Math.min(pa.y, pb.y) || point.y >= Math.max(pa.y, pb.y)) {
                continue;
            }
            // Ray casting: count edges crossed to the right of the point
            if ((double) (point.y - pa.y) * (pb.x - pa.x) / (pb.y - pa.y) + pa.x > point.x) {
                ++intersections;
            }
        }
        return intersections % 2 == 1;
    }

    /**
     * The hit box is an icon-sized rectangle centred on the corner at points[4..5], matching where
     * drawStickers places the rotate icon.
     */
    private boolean isOnRotateIcon(float posX, float posY) {
        if (focusIndex < 0 || focusIndex >= stickers.size()) {
            return false;
        }
        float localRotateX = stickers.get(focusIndex).getPoints()[4];
        float localRotateY = stickers.get(focusIndex).getPoints()[5];
        // Points are refreshed only during drawing, so the box reflects the sticker's position as
        // of the last frame.
        RectF touchArea = new RectF(localRotateX - rotateIconWidth / 2, localRotateY - rotateIconHeight / 2, localRotateX + rotateIconWidth / 2, localRotateY + rotateIconHeight / 2);
        return touchArea.contains(posX, posY);
    }

    private boolean isOnDeleteIcon(float posX, float posY) {
        if (CollectionUtils.isEmpty(stickers)) {
            return false;
        }

        if (focusIndex < 0 || focusIndex >= CollectionUtils.size(stickers)) {
            return false;
        }
        float localDeleteX = stickers.get(focusIndex).getPoints()[0];
        float localDeleteY = stickers.get(focusIndex).getPoints()[1];
        RectF touchArea = new RectF(localDeleteX - deleteIconWidth / 2, localDeleteY - deleteIconHeight / 2, localDeleteX + deleteIconWidth / 2, localDeleteY + deleteIconHeight / 2);
        return touchArea.contains(posX, posY);
    }

    private boolean isOnEditIcon(float posX, float posY) {
        if (CollectionUtils.isEmpty(stickers)) {
            return false;
        }

        if (focusIndex < 0 || focusIndex >= CollectionUtils.size(stickers)) {
            return false;
        }
        float localEditX = stickers.get(focusIndex).getPoints()[2];
        float localEditY = stickers.get(focusIndex).getPoints()[3];
        RectF touchArea = new RectF(localEditX - editIconWidth / 2, localEditY - editIconHeight / 2, localEditX + editIconWidth / 2, localEditY + editIconHeight / 2);
        return touchArea.contains(posX, posY);
    }

    /**
     * Swaps the bitmap and text attributes of an existing sticker in place, so its matrix and list
     * position are kept, and unlocks it so it is visible again. It returns null and changes
     * nothing when the index is out of range.
     */
    public EditableSticker replaceSticker(
            Bitmap sticker,
            int targetIndex,
            String text,
            PlainGradient textColor,
            StrokeGradient stroke,
            ColorGradient bgColor,
            ShadowColor shadow,
            float textSize,
            int fontStyle,
            int gravity,
            String styleName) {

        EditableSticker targetSticker = null;

        if (targetIndex < stickers.size() && targetIndex >= 0) {
            targetSticker = stickers.get(targetIndex);
            targetSticker.setLocked(false);
            // The old bitmap is handed to the session manager before the new one is set. Callers
            // must not pass in the sticker's current bitmap.
            ManagerRegistry.getInstance().getSessionManager().recycle(targetSticker.getBitmap());
            targetSticker.setStyleName(styleName);
            targetSticker.setBitmap(sticker); // 替换新的贴纸图片
            targetSticker.updateBounds();

            targetSticker.setText(text);
            targetSticker.setTextColor(textColor);
            targetSticker.setTextStrokeColor(stroke);
            targetSticker.setTextBgColor(bgColor);
            targetSticker.setTextShadow(shadow);
            targetSticker.setGravity(gravity);
            targetSticker.setMode(fontStyle);
            targetSticker.setTextSize(textSize);

            postInvalidate();
        }

        return targetSticker;
    }

    /**
     * Unlocks the sticker so it is drawn again under the hide feature. The index must be valid.
     */
    public void clearStickerSelection(int targetIndex) {
        EditableSticker targetSticker = stickers.get(targetIndex);
        targetSticker.setLocked(false);
        postInvalidate();
    }

    /**
     * Owns the whole gesture when no drawing mode is set, and returns true without calling super,
     * so onTouchEvent never sees these events. With a mode set, it defers to the base dispatch,
     * which routes to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchEnabled) return true;
        if (mode != null) return super.dispatchTouchEvent(event);


        // The view rectangle used by isPointInSticker is created lazily from the measured size on
        // the first sticker gesture. Later size changes do not refresh it.
        if (bounds == null) {
            bounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        float posX = event.getX();
        float posY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Priority on touch-down is rotate icon, then delete icon, then edit icon, then
                // hitting a sticker body. Only the last case can change focus.
                lastDownTime = System.currentTimeMillis();
                if (focusIndex >= 0) {
                    stickers.get(focusIndex).setEditable(true);
                }
                if (isOnRotateIcon(posX, posY)) {
                    rotating = true;
                    lastX = posX;
                    lastY = posY;
                    // Example: the corner at points[0..1] is 100 px from the pivot and the finger
                    // lands 110 px away, so scaleOffset is 10. Later finger distances are reduced
                    // by 10 before being compared with the corner distance.
                    float oldDiagonalLength = getDistanceToCenter(stickers.get(focusIndex).getPoints()[0], stickers.get(focusIndex).getPoints()[1]);
                    float newDiagonalLength = getDistanceToCenter(posX, posY);
                    scaleOffset = newDiagonalLength - oldDiagonalLength;
                } else if (isOnDeleteIcon(posX, posY)) {
                    deleteTouched = true;
                } else if (isOnEditIcon(posX, posY)) {
                    editTouched = true;
                } else {
                    // Dragging starts only when a sticker was hit. downX and downY stay fixed for
                    // the tap test on release, while lastX and lastY track incremental movement.
                    if (selectStickerAt(posX, posY)) {
                        lastX = posX;
                        lastY = posY;
                        downX = posX;
                        downY = posY;
                        dragging = true;
                    }

                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                // 取消当前旋转图标或者删除图标
                if (focusIndex >= 0 && stickers.size() > 0) {
                    // Clearing the editable flag brings the delete icon back on the next draw.
                    stickers.get(focusIndex).setEditable(false);
                }
                // Delete and edit fire only when both down and up land on the same icon, checked
                // against the icon positions as they are on release.
                if (isOnDeleteIcon(event.getX(), event.getY()) && deleteTouched && stickers.size() > 0) {
                    deleteFocusSticker();
                } else if (isOnEditIcon(event.getX(), event.getY()) && editTouched && stickers.size() > 0) {
                    // 在编辑图标上时
                    notifyTextStickerEdit();
                } else if (dragging && focusIndex >= 0 && (System.currentTimeMillis() - lastDownTime) < 500 && Math.abs(downX - event.getX()) < 80 && Math.abs(downY - event.getY()) < 80 && stickers.size() > 0) {
                    // 滑动距离过短，且时间小于500ms时，当做点击处理
                    EditableSticker sticker = stickers.get(focusIndex);
                    // 触摸回调
                    if (null != textStickerListener && sticker.isMirrored() && sticker.hasText() && focusedSticker == sticker) {
                        // A tap reports the text sticker to the listener only when it was already
                        // focusedSticker before this gesture began. The first tap on a sticker
                        // merely focuses it.
                        postInvalidate();
                        textStickerListener.onTextStickerTap(focusIndex
                                , sticker.getText()
                                , sticker.getTextColor()
                                , sticker.getTextStrokeColor()
                                , sticker.getTextBgColor()
                                , sticker.getTextShadow()
                                , sticker.getTextSize()
                                , sticker.getMode()
                                , sticker.getGravity(),
                                sticker.getStyleName());
                    }
                } else { // 点击到

                    // The view click listener is reachable only when no text sticker exists and
                    // the tap hits no sticker. This re-hit-test can also move focus.
                    if (hasNoTextStickers()) {
                        if (!selectStickerAt(event.getX(), event.getY())) {
                            if (clickListener != null) {
                                clickListener.onDrawViewClick();
                            }
                        }
                    }
                }

                // focusedSticker is re-synced to the currently focused sticker. The next tap's
                // comparison at ACTION_UP depends on this.
                focusedSticker = getFocusSticker();
                invalidate();
                // falls through to the reset shared with ACTION_CANCEL
            case MotionEvent.ACTION_CANCEL:
                // Shared cleanup for both release and cancel: clears every gesture flag so the
                // next ACTION_DOWN starts fresh.
                if (focusIndex >= 0) {
                    stickers.get(focusIndex).setEditable(false);
                }

                lastX = 0;
                lastY = 0;
                rotating = false;
                dragging = false;
                deleteTouched = false;
                editTouched = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (focusIndex >= 0) {
                    stickers.get(focusIndex).setEditable(true);
                }
                // 旋转或放大时重绘贴纸
                if (rotating && focusIndex >= 0) {
                    // 旋转
                    stickers.get(focusIndex).getMatrix().postRotate(getRotationDelta(event), stickers.get(focusIndex).getPoints()[8], stickers.get(focusIndex).getPoints()[9]);
                    // 缩放
                    float dstToCenter = getDistanceToCenter(stickers.get(focusIndex).getPoints()[0], stickers.get(focusIndex).getPoints()[1]);
                    // Rotation and scaling use the same pivot. Rotation is applied first from the
                    // angular delta, then scale from the ratio of the offset-corrected finger
                    // distance to the current corner distance. Example: corner at 100, finger
                    // corrected to 150, gives a factor of 1.5.
                    float dstToCursor = getDistanceToCenter(posX, posY);
                    dstToCursor = dstToCursor - scaleOffset;
                    // sqrt(dX·dX) is just |dX|, so scaling is skipped only when the two distances
                    // are exactly equal.
                    float dX = dstToCenter - dstToCursor;
                    double delta = Math.sqrt(dX * dX);
                    if (delta > 0) {
                        float scaleFactor = dstToCursor / dstToCenter;
                        float newScale = stickers.get(focusIndex).getScale() * scaleFactor;
                        // The running scale is tracked on the sticker and limited to 0.5–5. A step
                        // that would leave this range is dropped entirely rather than clamped,
                        // while the rotation still applies.
                        if (newScale >= 0.5F && newScale <= 5.0F) {
                            stickers.get(focusIndex).getMatrix().postScale(scaleFactor, scaleFactor, stickers.get(focusIndex).getPoints()[8], stickers.get(focusIndex).getPoints()[9]);
                            // Store scale value
                            stickers.get(focusIndex).setScale(newScale);
                        }
                    }
                    invalidate();
                    lastX = posX;
                    lastY = posY;
                    return true;
                }

                // 移动贴纸
                if (dragging) {
                    // 移动绘制的贴纸
                    float dx = posX - lastX;
                    // Steps of 2 px or less are ignored without updating lastX and lastY. Small
                    // moves therefore accumulate until they pass the threshold instead of being
                    // lost.
                    float dy = posY - lastY;
                    rotating = false;
                    double dX = dx * dx;
                    double dY = dy * dy;
                    double delta = Math.sqrt(dX + dY);
                    // A step is applied only if the sticker's pivot, shifted by this delta, stays
                    // inside the view bounds, so the sticker cannot be dragged off the view.
                    if (delta > 2 && isPointInSticker(dx, dy)) {
                        stickers.get(focusIndex).getMatrix().postTranslate(dx, dy);
                        postInvalidate();

                        lastX = posX;
                        lastY = posY;
                    }
                }
                break;
        }
        return true;
    }

    //Adds new text sticker to drawview.
    public EditableSticker addSticker(
            Bitmap sticker,
            String text,
            PlainGradient textColor,
            StrokeGradient stroke,
            ColorGradient bgColor,
            ShadowColor shadow,
            float textSize,
            int fontStyle,
            int gravity,
            String styleName) {
        return addStickerWithOptions(sticker
                , text
                , textColor
                , stroke
                , bgColor
                , shadow
                , textSize
                , fontStyle
                , gravity
                , false
                , styleName);
    }

    /**
     * Creates the sticker, appends it, and focuses it, which also makes it topmost. skipFocus only
     * decides whether it becomes focusedSticker, the sticker a following tap may report.
     */
    public EditableSticker addStickerWithOptions(
            Bitmap sticker,
            String text,
            PlainGradient textColor,
            StrokeGradient stroke,
            ColorGradient bgColor,
            ShadowColor shadow,
            float textSize,
            int fontStyle,
            int gravity,
            boolean skipFocus,
            String styleName) {

        EditableSticker newSticker = createSticker(sticker
                , text
                , textColor
                , stroke
                , bgColor
                , shadow
                , textSize
                , fontStyle
                , gravity);
        newSticker.setStyleName(styleName);
        stickers.add(newSticker);
        // The new sticker is last, so focusing size - 1 marks it mirrored and leaves focusIndex
        // pointing at it.
        setFocusSticker(stickers.size() - 1);
        postInvalidate();

        if (!skipFocus) {
            focusedSticker = newSticker;
        }

        return newSticker;
    }

    /**
     * Builds a sticker laid out in a square whose side is the screen width, but does not add it to
     * the view. The bitmap is centred vertically and placed horizontally by gravity.
     */
    public EditableSticker createSticker(Bitmap sticker,
                                         String text,
                                         PlainGradient textColor,
                                         StrokeGradient stroke,
                                         ColorGradient bgColor,
                                         ShadowColor shadow,
                                         float textSize,
                                         int fontStyle,
                                         int gravity) {
        Point size = ScreenUtils.getScreenSize(getContext());
        // The screen width is passed for both dimensions, so placement assumes a square area as
        // wide as the screen.
        EditableSticker newSticker = new EditableSticker(1, sticker, size.x, size.x);
        newSticker.setMirrored(true);

        newSticker.setText(text);
        newSticker.setTextColor(textColor);
        newSticker.setTextStrokeColor(stroke);
        newSticker.setTextBgColor(bgColor);
        newSticker.setTextShadow(shadow);
        newSticker.setGravity(gravity);
        newSticker.setMode(fontStyle);
        newSticker.setTextSize(textSize);


        Matrix matrix = new Matrix();
        // Both operands are ints, so the offset is truncated before becoming a float. For a
        // 1080-wide screen and a 301-high bitmap, it is 389, not 389.5.
        float height = (size.x - sticker.getHeight()) / 2;

        // Any gravity other than START, CENTER or END leaves the matrix at identity, which puts
        // the bitmap at the top-left corner.
        switch (gravity) {
            case Gravity.START:
                matrix.postTranslate(0, height);
                break;
            case Gravity.CENTER:
                matrix.postTranslate((size.x - sticker.getWidth()) / 2, height);
                break;

            case Gravity.END:
                matrix.postTranslate(size.x - sticker.getWidth(), height);
                break;
        }


        newSticker.setMatrix(matrix);
        return newSticker;
    }

    public Bitmap getCurrentBitmap() {
        return backgroundBitmap;
    }

    public EditableSticker getCurrentFocusStickerMark() {
        if (focusIndex >= 0) {
            return stickers.get(focusIndex);
        }

        return null;
    }

    /**
     * Exports each sticker as a material with its region. Image stickers become typed materials,
     * with type 4 using the style name as id. Stickers with no image object are exported as "text"
     * with a built style. Image types other than 1–4 are skipped, and null is returned when
     * nothing was exported.
     */
    @Nullable
    public StickerTemplate getTemplate() {
        List<Material> materials = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            EditableSticker sticker = stickers.get(i);
            Region region = getStickerRegion(sticker);
            StickerBitmap stick = sticker.getSticker();
            if (stick != null) {
                String type = null;
                String id = "";
                switch (stick.getType()) {
                    case 1:
                        type = "emoji";
                        break;
                    case 2:
                        type = "meme";
                        break;
                    case 4:
                        type = "meme_online";
                        if (!TextUtils.isEmpty(sticker.getStyleName())) {
                            id = sticker.getStyleName();
                        }
                        break;
                    case 3:
                        type = "xmas";
                        break;
                }

                if (type != null) {
                    Material material = new Material(id, type, region, null, null, stick.getUri());
                    materials.add(material);
                }
            } else {
                String text = sticker.getText();
                TextStyle textStyle = buildTextStyle(sticker);
                Material material = new Material(sticker.getStyleName(), "text", region, text, textStyle, null);
                materials.add(material);
            }
        }

        if (materials.isEmpty()) {
            return null;
        } else {
            return new StickerTemplate(materials);
        }
    }

    /**
     * Collects the distinct texts of text stickers. Duplicates collapse and list order is not
     * preserved because a HashSet is used. Returns null rather than an empty list when there are
     * none.
     */
    public ArrayList<String> getTextMarks() {
        Set<String> texts = new HashSet<>();
        for (EditableSticker sticker : stickers) {
            if (sticker.hasText()) {
                texts.add(sticker.getText());
            }
        }

        if (texts.size() > 0) {
            return new ArrayList<>(texts);
        }

        return null;
    }

    /**
     * Clears focus on every sticker and notifies the focus listener if something was focused.
     * focusedSticker is left as it was.
     */
    public void clearStickerFocus() {
        setFocusSticker(-1);
        invalidate();
    }

    /**
     * Removes the focused sticker and then focuses whichever sticker is now last, the topmost one.
     * When the list becomes empty, focus resets to -1.
     */
    public void deleteFocusSticker() {
        stickers.remove(focusIndex);
        setFocusSticker(stickers.size() - 1);
        invalidate();
    }

    public void editFocusedTextSticker() {
        notifyTextStickerEdit();
    }

    /**
     * Draw order: background at the origin, then every recorded erase stroke in undo order, then
     * the stroke in progress in manual mode, then the stickers. Nothing is drawn until a
     * background exists, stickers included.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            // Snapshot entries have no path and are skipped. Only strokes are replayed over the
            // current background.
            for (Pair<Pair<Path, Paint>, Bitmap> pair : undoStack) {
                if (pair.first != null) {
                    canvas.drawPath(pair.first.first, pair.first.second);
                }
            }
            if (mode == DrawMode.MANUAL_CLEAR) {
                canvas.drawPath(currentPath, erasePaint);
            }

            // 绘制贴纸
            drawStickers(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeBitmap(w, h);
    }

    /**
     * Receives events only when a drawing mode is set, because dispatchTouchEvent consumes them
     * itself otherwise. ZOOM mode and a missing background fall back to the default View handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a background there is nothing to erase, so drawing gestures are not started.
        if (backgroundBitmap != null && mode != DrawMode.ZOOM) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPath(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveManualPath(event.getX(), event.getY());
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    endPath();
                    invalidate();
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reused by drawStickers to rotate border corners back into the sticker's unrotated frame.
     * Each use starts by resetting it.
     */
    Matrix scratchMatrix = new Matrix();

    //获取贴纸区域
    public Region getStickerRegion(EditableSticker sticker) {
        // Describes the sticker in a 512-unit-wide space: the pivot at points[8..9] scaled by 512
        // / screen width, the scale as the length of the matrix's first column, and the angle in
        // whole degrees. Example: on a 1080-wide screen, a pivot at (540, 540) becomes (256, 256).
        Matrix matrix = sticker.getMatrix();
        float[] values = new float[9];
        matrix.getValues(values);


        float radio = 512f / DisplayUtils.getScreenWidth(getContext());

        float centerX = sticker.getPoints()[8] * radio;
        float centerY = sticker.getPoints()[9] * radio;

        // For a rotate-and-scale matrix, the first column is (s·cos θ, s·sin θ), so its length is
        // the uniform scale s whatever the rotation.
        float scale = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);


        // MSKEW_X holds −s·sin θ, so this yields the negated rotation angle.
        double radian = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);

        float angle = Math.round(radian * (180 / Math.PI));
        // Normalise the angle into the range [0, 360)
        if (angle < 0) {
            // Flipping the sign recovers the matrix rotation: a 30° rotation reads −30 and returns
            // 30, while a −30° rotation reads 30 and returns 330. Zero stays 0.
            angle = -angle;
        } else if (angle > 0) {
            angle = 360 - angle;
        }

        return new Region(centerX, centerY, scale, angle);
    }

    /**
     * Switching between null and a drawing mode changes which touch handler receives events. See
     * dispatchTouchEvent.
     */
    public void setAction(DrawMode drawMode) {
        this.mode = drawMode;
    }

    /**
     * Before layout the width and height are 0, so the bitmap is kept at its own size until
     * onSizeChanged resizes it.
     */
    public void setBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        resizeBitmap(getWidth(), getHeight());
    }

    /**
     * Only changes what the next draw shows. It does not invalidate the view itself.
     */
    public void setHideFeatureEnable(boolean enable) {
        hideFeatureEnabled = enable;
    }

    /**
     * Disabling takes effect on the next redraw, when the icons are dropped. Enabling posts a
     * redraw right away so the icons reappear.
     */
    public void setIsTouchEnable(boolean enabled) {
        touchEnabled = enabled;
        if (enabled) {
            postInvalidate();
        }
    }

    public void setOnDrawViewClickListener(OnDrawViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnStickerMarkFocusChangeListener(OnStickerFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    //Sets listener for clicks on text stickers.
    public void setOnTextStickerSelect(OnTextStickerSelectListener listener) {
        this.textStickerListener = listener;
    }

    /**
     * The paint is copied before the width changes because finished strokes on the undo stack keep
     * the paint object they were drawn with. Changing it in place would redraw old strokes at the
     * new width.
     */
    public void setStrokeWidth(int width) {
        erasePaint = new Paint(erasePaint);
        erasePaint.setStrokeWidth(width);
    }
}
