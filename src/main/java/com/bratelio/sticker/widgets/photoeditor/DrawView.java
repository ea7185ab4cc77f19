/*
 * Renders a photo with erase strokes and movable stickers on top, and routes touch input either to
 * sticker gestures or to erasing. When no DrawMode is set, dispatchTouchEvent handles stickers
 * itself: handle hit tests pick rotate-and-scale, top-left or edit actions, otherwise
 * selectStickerAt focuses the topmost sticker under the finger and drags it. With a mode set,
 * events reach onTouchEvent, which records MANUAL_CLEAR strokes into undoStack or starts an
 * AutoClearTask that makes colors near the tapped one transparent. onDraw paints the bitmap, then
 * the stroke history, then stickers, and drawStickers refreshes each sticker's point buffer that
 * the hit tests later read. getTemplate and computeRegion export the stickers into a 512-wide
 * coordinate space.
 */
package com.bratelio.sticker.widgets.photoeditor;

import app.maker.textedit.ColorGradient;
import app.maker.textedit.GradientColors;
import app.maker.textedit.PlainGradient;
import app.maker.textedit.ShadowColor;
import app.maker.textedit.StrokeGradient;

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
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import core.AppContext;
import app.dialog2.LoadingDialog;
import app.sticker3.ScreenUtils;
import app.sticker3.StickerLayer;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.Region;
import com.bratelio.sticker.moudle.maker.StickerBitmap;
import com.bratelio.sticker.moudle.maker.StickerTemplate;
import com.bratelio.sticker.moudle.maker.StyledColor;
import com.bratelio.sticker.moudle.maker.TextShadow;
import com.bratelio.sticker.moudle.maker.TextStyle;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * The sticker list order is also the z-order: drawStickers paints from index 0 upward,
 * selectStickerAt hit-tests from the end, and setFocusSticker moves the focused sticker to the
 * end.
 */
public class DrawView extends View {

    //region 触摸相关

    /**
     * 在屏幕按下的时间，用来区分点击和拖动
     */
    private long pressTime = 0;
    /**
     * downX/downY is the reference point for the current rotate or drag step and moves with the
     * finger after each applied step; pressX/pressY keep the first touch of a drag for the tap
     * test in ACTION_UP.
     */
    private float downX, downY;
    private float lastX, lastY;
    private float pressX, pressY;
    /**
     * Set by the ACTION_DOWN branch that hit a handle or sticker, and cleared in the ACTION_CANCEL
     * branch, which ACTION_UP also runs into.
     */
    private boolean rotating;
    private boolean dragging;
    /**
     * Delete and edit only fire on ACTION_UP when the finger both went down and came up on the
     * same handle.
     */
    private boolean pressedDelete = false;
    private boolean pressedEdit = false;
    /**
     * When true, drawStickers skips the bitmap and border of any sticker whose flipX flag is set;
     * notifyTextEdit sets that flag and updateSticker or refreshSticker clear it.
     */
    private boolean hideFeatureEnabled = false;
    private DrawViewClickListener clickListener;

    private TextStickerListener textStickerListener;
    private StickerFocusChangeListener focusChangeListener;
    //endregion

    private final List<StickerLayer> stickers = new ArrayList<>();


    /**
     * A null mode means sticker mode; any non-null value hands touches to onTouchEvent, where ZOOM
     * falls through to the default View handling, AUTO_CLEAR clears a color on tap and
     * MANUAL_CLEAR erases along the finger path.
     */
    public enum DrawMode {
        AUTO_CLEAR, MANUAL_CLEAR, ZOOM
    }

    /**
     * rescaleBitmap forces this image to the view size, which lets AutoClearTask use touch
     * coordinates directly as pixel coordinates.
     */
    private Bitmap bitmap;
    //The focused Sticker
    private StickerLayer focusedSticker;
    //The Focused Sticker Index
    private int focusIndex = -1;

    /**
     * When false, dispatchTouchEvent swallows every event and drawStickers leaves out the handle
     * icons, while borders are still drawn.
     */
    private boolean touchEnabled = true;

    /**
     * Sizes of the decoded handle icons, used both to center each icon on its anchor point and as
     * the hit box around that point.
     */
    private float rotateHandleWidth, rotateHandleHeight;
    private Bitmap rotateHandleBitmap;

    private float scaleHandleWidth, topLeftHandleHeight;
    private Bitmap scaleHandleBitmap;
    private float bottomRightHandleWidth, bottomRightHandleHeight;
    private Bitmap deleteHandleBitmap;

    //region 字体相关
    private final int textSizePx = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.dp_textViewSize_default_medium);
    private final int minStickerSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.dp_30);
    private final int maxStickerSize = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.dp_150);
    private final int stickerMaxWidth = DisplayUtils.getScreenWidth(AppContext.getContext()) * 2 / 3;
    private Paint textPaint;
    private SparseArray<Typeface> typefaces;
    //endregion

    private float rotateStartOffset;
    //region 拖动、拉伸相关

    private DrawMode mode;
    private Paint eraserPaint;
    /**
     * Each entry is either an erase stroke from drawUp (path with the paint it was drawn with,
     * bitmap null) or a snapshot of the bitmap from before an auto clear (first null) pushed in
     * AutoClearTask.onPreExecute; onDraw replays only the stroke entries.
     */
    private final Stack<Pair<Pair<Path, Paint>, Bitmap>> undoStack = new Stack<>();
    /**
     * Emptied on every drawDown, so redo history ends as soon as a new erase starts.
     */
    private final Stack<Pair<Pair<Path, Paint>, Bitmap>> redoStack = new Stack<>();

    /**
     * Scratch corners reused by isPointInSticker; each call overwrites all four before use, so
     * nothing carries over between calls.
     */
    private final PointF topLeftPoint = new PointF(), topRightPoint = new PointF();
    private final PointF bottomLeftPoint = new PointF(), bottomRightPoint = new PointF();

    private final int hitRadius = (int) (textSizePx * 1.1F);

    /**
     * The stroke in progress; drawUp pushes it to undoStack and replaces it, so later strokes
     * never extend a stroke already in history.
     */
    private Path drawPath = new Path();
    
    private View undoButton, redoButton;

    /**
     * Drag limit for a sticker's center, built lazily from the measured size on the first
     * sticker-mode touch and only assigned there.
     */
    private RectF bounds;
    //endregion

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The eraser paint uses PorterDuff CLEAR with round joins and caps, so each replayed path
        // clears pixels along a smooth stroke instead of painting a color; its width comes from
        // setStrokeWidth.
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setDither(true);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        loadHandleBitmaps();
        initTypefaces();
    }

    /**
     * Reused by drawStickers to rotate the border corners back, reset before each use.
     */
    Matrix tempMatrix = new Matrix();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Order: bitmap, recorded strokes, the stroke in progress, then stickers, so stickers are
        // painted after every erase path and sit above them.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);

            for (Pair<Pair<Path, Paint>, Bitmap> pat : undoStack) {
                // Entries with a null first are bitmap snapshots from auto clear and have no path
                // to replay.
                if (pat.first == null) {
                    continue;
                }
                canvas.drawPath(pat.first.first, pat.first.second);
            }
            if (mode == DrawMode.MANUAL_CLEAR) {
                canvas.drawPath(drawPath, eraserPaint);
            }

            drawStickers(canvas);

        }
        canvas.restore();
    }

    /**
     * Drops the pressed flag on the focused sticker, clears all gesture state and removes focus
     * including focusedSticker, so the next tap on a text sticker focuses it rather than calling
     * onSelect.
     */
    public void resetState() {
        //取消激活状态
        if (focusIndex >= 0) {
            stickers.get(focusIndex).setFlipY(false);
        }
        downX = 0;
        downY = 0;
        rotating = false;
        dragging = false;
        pressedDelete = false;
        pressedEdit = false;
        setFocusSticker(-1);
        focusedSticker = null;
        invalidate();
    }

    /**
     * Unlike resetState, keeps focusedSticker and the gesture flags; only the selected flags and
     * focusIndex change.
     */
    public void clearStickerFocus() {
        setFocusSticker(-1);
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change resizes the bitmap to the new view size, keeping touch and pixel
        // coordinates aligned.
        rescaleBitmap(w, h);
    }

    /**
     * 贴纸是否旋转
     */
    private boolean isOnRotateHandle(float x, float y) {

        // Hit box is the rotate icon's size centered on point buffer slots 4/5, where drawStickers
        // draws that icon and one of the two corners the border spans.
        if (focusIndex < 0 || focusIndex >= stickers.size()) return false;

        // 旋转点的坐标
        float dx = stickers.get(focusIndex).getPointBuffer()[4];
        float dy = stickers.get(focusIndex).getPointBuffer()[5];

        RectF validRegion = new RectF(
                dx - rotateHandleWidth / 2.0F,
                dy - rotateHandleHeight / 2.0F,
                dx + rotateHandleWidth / 2.0F,
                dy + rotateHandleHeight / 2.0F);

        return validRegion.contains(x, y);
    }

    /**
     * 贴纸是否删除
     */
    private boolean isOnDeleteHandle(float x, float y) {
        // Tests a box the size of scaleHandleBitmap around buffer slots 0/1, where drawStickers
        // draws that icon; a press and release here makes ACTION_UP delete the focused sticker.
        if (CollectionUtils.isEmptyCollection(stickers)) {
            return false;
        }
        if (focusIndex < 0 || focusIndex >= CollectionUtils.sizeOf(stickers)) return false;

        // 删除点的坐标
        float dx = stickers.get(focusIndex).getPointBuffer()[0];
        float dy = stickers.get(focusIndex).getPointBuffer()[1];

        RectF validRegion = new RectF(
                dx - scaleHandleWidth / 2.0F,
                dy - topLeftHandleHeight / 2.0F,
                dx + scaleHandleWidth / 2.0F,
                dy + topLeftHandleHeight / 2.0F);

        return validRegion.contains(x, y);
    }

    /**
     * 贴纸是否编辑
     */
    private boolean isOnEditHandle(float x, float y) {
        // Tests a box the size of deleteHandleBitmap around buffer slots 2/3, where drawStickers
        // draws that icon for text stickers; a press and release here makes ACTION_UP call
        // notifyTextEdit.
        if (focusIndex > stickers.size() || focusIndex < 0) return false;
        if (focusIndex < 0 || focusIndex >= CollectionUtils.sizeOf(stickers)) return false;

        // 编辑点的坐标
        float dx = stickers.get(focusIndex).getPointBuffer()[2];
        float dy = stickers.get(focusIndex).getPointBuffer()[3];

        RectF validRegion = new RectF(
                dx - bottomRightHandleWidth / 2.0F,
                dy - bottomRightHandleHeight / 2.0F,
                dx + bottomRightHandleWidth / 2.0F,
                dy + bottomRightHandleHeight / 2.0F);

        return validRegion.contains(x, y);
    }

    private void rescaleBitmap(int viewWidth, int viewHeight) {
        // Skipped while the view has no size or no bitmap; onSizeChanged repeats the resize once
        // layout gives a size. The resized bitmap is marked as having alpha, since erasing and
        // auto clear produce transparent pixels.
        if (viewWidth > 0 && viewHeight > 0 && bitmap != null) {
            bitmap = BitmapUtils.resizeBitmapForced(bitmap, viewWidth, viewHeight);
            bitmap.setHasAlpha(true);
            invalidate();
        }
    }

    /**
     * 旋转角度
     */
    private float getRotationDelta(MotionEvent event) {
        // Angle swept around the sticker center (slots 8/9) from the last reference point to the
        // current touch, in degrees; e.g. from directly right of center (0°) to directly below it
        // (90°, as y grows downward) gives +90, which postRotate applies clockwise on screen.
        float downAngle = angleToCenter(downX, downY);
        float currentAngle = angleToCenter(event.getX(), event.getY());
        return currentAngle - downAngle;
    }

    private float distanceToCenter(float x, float y) {
        // Distance from a point to the sticker center as mapped in the last draw.
        return (float) ScreenUtils.distance(x, y,  stickers.get(focusIndex).getPointBuffer()[8], stickers.get(focusIndex).getPointBuffer()[9]);
    }

    private float angleToCenter(float x, float y) {
        double dx = x - stickers.get(focusIndex).getPointBuffer()[8];
        double dy = y - stickers.get(focusIndex).getPointBuffer()[9];
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    //能拖动的区域
    private boolean isInsideBounds(float dx, float dy) {
        // Checks where the center would land after moving by dx/dy, so a sticker can be dragged
        // until its center reaches the view edge while the rest may hang outside.
        float movingX = dx + stickers.get(focusIndex).getPointBuffer()[8];
        float movingY = dy + stickers.get(focusIndex).getPointBuffer()[9];
        return bounds.contains(movingX, movingY);
    }

    public void triggerEdit() {
        // Lets callers fire the edit callback without a tap; it expects focusIndex to point at a
        // sticker.
        notifyTextEdit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without calling super in sticker mode means onTouchEvent never runs then,
        // so erasing and sticker gestures never mix.
        if (!touchEnabled) {
            return true;
        }

        // 在拖拽绘图模式下
        if (mode != null) {
            return super.dispatchTouchEvent(event);
        }

        if (bounds == null) {
            //可拖动范围
            bounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        // 记录点击记录以及点击的位置
        float eventX = event.getX(), eventY = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                pressTime = System.currentTimeMillis();
                // flipY marks the focused sticker as pressed; drawStickers hides its top-left icon
                // while it is set, and ACTION_UP and ACTION_CANCEL clear it.
                if (focusIndex >= 0)  stickers.get(focusIndex).setFlipY(true);

                // Handle checks use the focus from before this press and run before selection, so
                // a touch on a handle that overlaps another sticker still acts on the focused one.
                if (isOnRotateHandle(eventX, eventY)) {
                    rotating = true;
                    downX = eventX;         // 记录旋转点的坐标
                    downY = eventY;
                    float offset = distanceToCenter(stickers.get(focusIndex).getPointBuffer()[0], stickers.get(focusIndex).getPointBuffer()[1]);
                    // The offset makes the first move start at scale 1, since distNew equals
                    // distOld while the finger stays where it landed; e.g. finger 130 px from
                    // center and corner 100 px gives offset 30.
                    rotateStartOffset = distanceToCenter(eventX, eventY) - offset;
                } else if (isOnDeleteHandle(eventX, eventY)) {
                    pressedDelete = true;
                } else if (isOnEditHandle(eventX, eventY)) {
                    pressedEdit = true;
                } else {
                    // A miss clears focus, so touching empty space deselects.
                    if (selectStickerAt(eventX, eventY)) {
                        dragging = true;
                        downX = pressX = eventX;
                        downY = pressY = eventY;
                    }
                    invalidate();
                }
                break;
            }
            // Order decides which action wins: delete, then edit, then the tap test, then the
            // click on empty space.
            case MotionEvent.ACTION_UP: {
                if (focusIndex >= 0 && stickers.size() > 0) {
                    stickers.get(focusIndex).setFlipY(false);
                }
                if (isOnDeleteHandle(eventX, eventY)
                        && pressedDelete && stickers.size() > 0) {
                    deleteFocusSticker();
                } else if (isOnEditHandle(eventX, eventY)
                        && pressedEdit && stickers.size() > 0) {
                    notifyTextEdit();
                } else if (dragging && focusIndex >= 0
                        && System.currentTimeMillis() - pressTime < 500L
                        && Math.abs(pressX - eventX) < 80.0F
                        && Math.abs(pressY - eventY) < 80.0F && stickers.size() > 0) {
                    // A tap counts as under 500 ms and under 80 px per axis from the press point;
                    // onSelect fires only when the tapped text sticker was already focusedSticker
                    // from the previous ACTION_UP, so a first tap focuses and a second tap
                    // selects.
                    StickerLayer sticker = stickers.get(focusIndex);
                    if (textStickerListener != null && sticker.isSelected() && sticker.hasText() && (focusedSticker == sticker)) {
                        postInvalidate();
                        textStickerListener.onSelect(focusIndex, sticker.getText(), sticker.getBorderStyle(), sticker.getTextAlign(), sticker.getFontStyle(),sticker.getShadow(), sticker.getTextSize(), sticker.getOpacity(), sticker.getGravity(), sticker.getStyleId());
                    }
                } else {
                    // The outer click listener fires only when no sticker has text and the point
                    // hits no sticker; selectStickerAt also updates focus as a side effect here.
                    if (noStickerEditable() && !selectStickerAt(eventX, eventY) && clickListener != null) {
                        clickListener.onClick();
                    }
                }
                // Remembered for the next gesture's tap test and for notifyTextEdit.
                focusedSticker = getFocusSticker();
                invalidate();
            }
            // ACTION_UP has no break, so this reset also runs after every ACTION_UP.
            case MotionEvent.ACTION_CANCEL: {
                if (focusIndex >= 0) {
                    stickers.get(focusIndex).setFlipY(false);
                }
                downX = 0;
                downY = 0;
                rotating = false;
                dragging = false;
                pressedDelete = false;
                pressedEdit = false;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (focusIndex >= 0) {
                    stickers.get(focusIndex).setFlipY(true);
                }
                // Rotation is always applied; the scale step is skipped when the product would
                // leave 0.5 to 5, e.g. scale 4.5 with a factor 1.2 gives 5.4, so the sticker keeps
                // its size but still turns.
                if (rotating && focusIndex >= 0) {

                    // 以贴纸中心旋转
                    stickers.get(focusIndex).getMatrix().postRotate(getRotationDelta(event), stickers.get(focusIndex).getPointBuffer()[8], stickers.get(focusIndex).getPointBuffer()[9]);

                    // Compares the corner's distance from the last frame with the finger distance
                    // minus the start offset; e.g. corner at 100, finger at 150 and offset 30 give
                    // 120 and a factor of 1.2.
                    float distOld = distanceToCenter(stickers.get(focusIndex).getPointBuffer()[0], stickers.get(focusIndex).getPointBuffer()[1]);
                    float distNew = distanceToCenter(eventX, eventY) - rotateStartOffset;

                    // 开根号后求绝对值
                    if (Math.sqrt((distOld - distNew) * (distOld - distNew)) > 0) {
                        // 缩放比例
                        float scale = (float) distNew / distOld;
                        float newScale = stickers.get(focusIndex).getScale() * scale;
                        if (newScale >= 0.5f && newScale <= 5f) {
                            stickers.get(focusIndex).getMatrix().postScale(scale, scale, stickers.get(focusIndex).getPointBuffer()[8], stickers.get(focusIndex).getPointBuffer()[9]);
                            stickers.get(focusIndex).setScale(newScale);
                        }
                    }
                    invalidate();
                    // Moving the reference point each step makes getRotationDelta return only the
                    // increment since the last event.
                    downX = eventX;
                    downY = eventY;
                    return true;
                }
                // downX/downY only advance when a step is applied, so moves of 2 px or less add up
                // until they cross the threshold; e.g. three 1 px moves become one 3 px
                // translation. Steps that would carry the center out of bounds are dropped.
                if (dragging) {
                    // 移动距离
                    float dx = eventX - downX;
                    float dy = eventY - downY;

                    rotating = false;
                    if (Math.sqrt((dx * dx) + (dy * dy)) > 2
                            && isInsideBounds(dx, dy))
                    {
                        stickers.get(focusIndex).getMatrix().postTranslate(dx, dy);
                        postInvalidate();
                        downX = eventX;
                        downY = eventY;
                    }
                }
                break;
            }
        }
        return true;
    }

    private boolean selectStickerAt(float x, float y) {
        // Searches from the end of the list, the topmost sticker, so overlapping stickers resolve
        // to the one drawn last; on a miss it clears both focus and focusedSticker.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isPointInSticker(x, y, stickers.get(i))) {
                setFocusSticker(i);
                return true;
            }
        }
        setFocusSticker(-1);
        focusedSticker = null;
        return false;
    }

    private void notifyTextEdit() {
        // Sets flipX so that, with hideFeatureEnabled, drawStickers hides the sticker during
        // editing; updateSticker or refreshSticker clear it again. Fires only for a selected text
        // sticker that is already focusedSticker.
        StickerLayer sticker = stickers.get(focusIndex);
        if (textStickerListener != null && sticker.isSelected() && sticker.hasText() && (focusedSticker == sticker)) {
            sticker.setFlipX(true);
            postInvalidate();
            textStickerListener.onEdit(focusIndex, sticker.getText(), sticker.getBorderStyle(), sticker.getTextAlign(), sticker.getFontStyle(),sticker.getShadow(), sticker.getTextSize(), sticker.getOpacity(), sticker.getGravity(), sticker.getStyleId());
        }
    }

    private boolean isFocusedTextSticker() {
        // Checks the focused sticker rather than a given one; drawStickers calls it while drawing
        // the selected sticker, which setFocusSticker keeps at focusIndex.
        if (CollectionUtils.isEmptyCollection(stickers)) {
            return false;
        }
        if (focusIndex >= stickers.size()) {
            return false;
        }
        return stickers.get(focusIndex).hasText();
    }

    private StickerLayer getFocusSticker() {
        // Returns the first sticker with the selected flag; setFocusSticker leaves at most one
        // set.
        for (StickerLayer sticker: stickers) {
            if (sticker.isSelected()) return sticker;
        }
        return null;
    }

    private boolean noStickerEditable() {
        // True when the list is empty or no sticker has text.
        if (stickers.isEmpty()) {
            return true;
        }  else {
            for (StickerLayer sticker : stickers) {
                if (sticker.hasText()) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isPointInSticker(float x, float y, StickerLayer sticker) {
        // Maps the bitmap's four corners through the affine part of the sticker matrix (x' = a·x +
        // b·y + c, y' = d·x + e·y + f), ignoring the perspective entries.
        float[] pointBuffer0 = new float[9];
        Matrix matrix = sticker.getMatrix();
        matrix.getValues(pointBuffer0);
        topLeftPoint.x = pointBuffer0[0] * 0.0f + pointBuffer0[1] * 0.0f + pointBuffer0[2];
        topLeftPoint.y = pointBuffer0[3] * 0.0f + pointBuffer0[4] * 0.0f + pointBuffer0[5];

        topRightPoint.x = pointBuffer0[0] * sticker.getBitmap().getWidth() + pointBuffer0[1] * 0.0f + pointBuffer0[2];
        topRightPoint.y = pointBuffer0[3] * sticker.getBitmap().getWidth() + pointBuffer0[4] * 0.0f + pointBuffer0[5];

        bottomLeftPoint.x = pointBuffer0[0] * 0.0f + pointBuffer0[1] * sticker.getBitmap().getHeight() + pointBuffer0[2];
        bottomLeftPoint.y = pointBuffer0[3] * 0.0f + pointBuffer0[4] * sticker.getBitmap().getHeight() + pointBuffer0[5];

        bottomRightPoint.x = pointBuffer0[0] * sticker.getBitmap().getWidth() + pointBuffer0[1] * sticker.getBitmap().getHeight() + pointBuffer0[2];
        bottomRightPoint.y = pointBuffer0[3] * sticker.getBitmap().getWidth() + pointBuffer0[4] * sticker.getBitmap().getHeight() + pointBuffer0[5];

        // 射线法判断点是否在四边形内
        PointF pointF = new PointF(x, y);
        PointF[] points = new PointF[]{topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint};

        // Ray casting: counts edges crossed by a horizontal ray going right from the point, and an
        // odd count means inside. Horizontal edges are skipped and the half-open y range counts a
        // shared vertex once. E.g. an unrotated 100×100 sticker at the origin and point (50, 50):
        // only the right edge at x = 100 lies right of the point, one crossing, so inside.
        int intersectCount = 0;  
        for (int i = 0; i < 4; i++) {  
            PointF p1 = points[i];  
            PointF p2 = points[(i+1) % 4];  
            if (p1.y == p2.y) continue;  
            if (pointF.y < Math.min(p1.y, p2.y)) continue;  
            if (pointF.y >= Math.max(p1.y, p2.y)) continue;  
            double px = (double) (pointF.y - p1.y) * (double) (p2.x - p1.x) / (double) (p2.y - p1.y) + (double) p1.x;  
            if (px > pointF.x) {  
                intersectCount++;  
            }  
        }  
        return (intersectCount % 2 == 1);  

    }

    public StickerLayer updateSticker(Bitmap newBitmap, int index, String text, PlainGradient gradient, StrokeGradient strokeGradient, ColorGradient colorGradient, ShadowColor shadow, float fontSize, int fontId, int gravity, String styleId) {
        // Recycles the old bitmap before swapping in newBitmap, so callers must not keep using the
        // old one. fontId goes into setOpacity, the slot buildTextStyle reads back as a font
        // resource id. An out-of-range index changes nothing and returns null.
        if (index < stickers.size() && index >= 0) {
            StickerLayer updatedMark = stickers.get(index);
            updatedMark.setFlipX(false);
            //释放旧贴图
            BitmapUtils.recycleAll(updatedMark.getBitmap());
            //更新文字
            updatedMark.setStyleId(styleId);
            updatedMark.setBitmap(newBitmap);
            updatedMark.updateBounds();
            updatedMark.setText(text);
            updatedMark.setBorderStyle(gradient);
            updatedMark.setTextAlign(strokeGradient);
            updatedMark.setFontStyle(colorGradient);
            updatedMark.setShadow(shadow);
            updatedMark.setGravity(gravity);
            updatedMark.setOpacity(fontId);
            updatedMark.setTextSize(fontSize);
            postInvalidate();
            return updatedMark;
        }
        return null;
    }

    public void refreshSticker(int index) {
        // Clears the editing flag set by notifyTextEdit so the sticker is drawn again when
        // hideFeatureEnabled is on.
        stickers.get(index).setFlipX(false);
        postInvalidate();
    }

    private void initTypefaces() {
        typefaces = new SparseArray<>(2);
        typefaces.put(0, Typeface.DEFAULT_BOLD);
        typefaces.put(2, Typeface.create(Typeface.DEFAULT_BOLD, Typeface.ITALIC));
    }

    private void loadHandleBitmaps() {
        // Handle sizes come from the decoded icons, so hit boxes follow the drawable density
        // chosen for the device.
        rotateHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pe_ic_rotate_scale);
        scaleHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pe_ic_flip);
        rotateHandleWidth = rotateHandleBitmap.getWidth();
        rotateHandleHeight = rotateHandleBitmap.getHeight();
        scaleHandleWidth = scaleHandleBitmap.getWidth();
        topLeftHandleHeight = scaleHandleBitmap.getHeight();
        deleteHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pe_ic_delete);
        bottomRightHandleWidth = deleteHandleBitmap.getWidth();
        bottomRightHandleHeight = deleteHandleBitmap.getHeight();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        textPaint.setTextSize(textSizePx);
    }

    public Bitmap getCurrentBitmap() {
        return bitmap;
    }

    public StickerLayer getCurrentFocusStickerMark() {
        if (focusIndex >= 0) {
            return stickers.get(focusIndex);
        }
        return null;
    }

    public int getStickerMarkSize() {
        return stickers.size();
    }

    @Nullable
    public StickerTemplate getTemplate() {
        // Stickers with a StickerBitmap become materials only for types 1 to 4, with styleId kept
        // only for type 4; other types are dropped. Stickers without one are exported as text with
        // a style from buildTextStyle. Each material gets a region from computeRegion, and the
        // result is null when nothing was exported.
        List<Material> materials = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            StickerLayer sticker = stickers.get(i);
            Region region = computeRegion(sticker);
            StickerBitmap stickerBitmap = sticker.getStickerBitmap();
            if (stickerBitmap != null) {
                String type = null;
                String styleId = "";
                switch (stickerBitmap.getType()) {
                    case 1:
                        type = "emoji";
                        break;
                    case 2:
                        type = "meme";
                        break;
                    case 3:
                        type = "xmas";
                        break;
                    case 4:
                        if (!StringUtils.isEmpty(sticker.getStyleId())) {
                            styleId = sticker.getStyleId();
                        }
                        type = "meme_online";
                        break;
                    default:
                        break;
                }
                if (type != null) {
                    materials.add(new Material(styleId, type, region, null, null, stickerBitmap.getUri()));
                }
            } else {
                String text = sticker.getText();
                TextStyle style = buildTextStyle(sticker);
                materials.add(new Material(sticker.getStyleId(), "text", region, text, style, null));
            }
        }
        if (materials.isEmpty()) {
            return null;
        }
        return new StickerTemplate(materials);
    }

    public ArrayList<String> getTextMarks() {
        // Duplicate texts collapse through the HashSet, so order is not kept; returns null rather
        // than an empty list when no sticker has text.
        Set<String> texts = new HashSet<>();
        for (StickerLayer sticker : stickers) {
            if (sticker.hasText()) {
                texts.add(sticker.getText());
            }
        }
        if (texts.size() > 0) {
            return new ArrayList<>(texts);
        }
        return null;
    }

    private TextStyle buildTextStyle(StickerLayer sticker) {
        // getBorderStyle holds the text fill, getTextAlign the stroke, getFontStyle the background
        // fill and getOpacity the font resource id; an id with no font resource leaves fontFamily
        // null.
        String fontFamily = null;
        try {
            fontFamily = TextStyle.fontResIdToName(sticker.getOpacity());
        } catch (Resources.NotFoundException e) {
            // 字体资源不存在时不设置字体
        }
        int gravity = sticker.getGravity();
        // Only START and END map to their own names; every other gravity becomes center.
        String align = gravity != Gravity.START ? gravity != Gravity.END ? "center" : "end" : "start";

        // 文字颜色
        GradientColors textFill = sticker.getBorderStyle();
        int textFillType = textFill.getType();
        StyledColor textColor;
        // Fill type 1 is exported as a solid color, 2 as a gradient with its orientation, and any
        // other type as no color.
        if (textFillType == 1) {
            textColor = StyledColor.solidColor(toHexColor(textFill.getColor()));
        } else if (textFillType == 2) {
            List<String> colors = new ArrayList<>();
            for (int i = 0; i < textFill.getColors().length; i++) {
                colors.add(toHexColor(textFill.getColors()[i]));
            }
            textColor = StyledColor.gradientColor(textFill.orientation, colors);
        } else {
            textColor = null;
        }

        // Sizes are truncated to int before conversion, and the converted stroke width is halved.
        float fontSize = TextStyle.spToWeb512Px((int) sticker.getTextSize());
        float strokeWidth = TextStyle.phonePxToWeb512Px((int) sticker.getTextAlign().getStrokeWidth()) / 2.0F;
        GradientColors strokeFill = sticker.getTextAlign();
        // A stroke color is exported only for fill type 1; other stroke fills export no color,
        // though the width is still set.
        String stroke = strokeFill.getType() != 1 ? null : toHexColor(strokeFill.getColor());

        // 文字背景颜色
        GradientColors bgFill = sticker.getFontStyle();
        int bgFillType = bgFill.getType();
        StyledColor bgColor;
        if (bgFillType == 1) {
            bgColor = StyledColor.solidColor(toHexColor(bgFill.getColor()));
        } else if (bgFillType == 2) {
            List<String> colors = new ArrayList<>();
            for (int i = 0; i < bgFill.getColors().length; i++) {
                colors.add(toHexColor(bgFill.getColors()[i]));
            }
            bgColor = StyledColor.gradientColor(bgFill.orientation, colors);
        } else {
            bgColor = null;
        }

        ShadowColor shadow = sticker.getShadow();
        TextShadow textShadow = shadow != null ? new TextShadow(shadow.offsetX, shadow.offsetY, shadow.radius, toHexColor(shadow.getColor())) : null;

        TextStyle style = new TextStyle();
        style.setFontSize(fontSize);
        style.setFontFamily(fontFamily);
        style.setAlign(align);
        style.setTextColor(textColor);
        style.setTextBgColor(bgColor);
        style.setStroke(stroke);
        style.setStrokeWidth(strokeWidth);
        style.setTextShadow(textShadow);
        return style;
    }

    private String toHexColor(int color) {
        // Drops alpha and prints the RGB part in uppercase hex, e.g. 0x80FF8800 becomes #FF8800.
        return String.format("#%06X", Integer.valueOf(color & 0xffffff));
    }

    public void setOnStickerMarkFocusChangeListener(StickerFocusChangeListener l) {
        focusChangeListener = l;
    }

    public interface StickerFocusChangeListener {
        void onFocusChanged(int oldIndex, StickerLayer oldSticker, int newIndex, StickerLayer newSticker);
    }

    public interface TextStickerListener {
        void onSelect(int index, String text, PlainGradient gradient, StrokeGradient stroke, ColorGradient gradientColor, ShadowColor shadow, float fontSize, int fontId, int gravity, String styleId);
        void onEdit(int index, String text, PlainGradient gradient, StrokeGradient stroke, ColorGradient gradientColor, ShadowColor shadow, float fontSize, int fontId, int gravity, String styleId);
    }

    public void setAction(DrawMode mode) {
        // Setting null returns touches to sticker mode.
        this.mode = mode;
    }

    public void setStrokeWidth(int width) {
        // Copies the paint instead of changing it, because undo entries keep a reference to the
        // paint they were drawn with; changing it would alter the width of strokes already drawn.
        final Paint old = eraserPaint;
        eraserPaint = new Paint(old);
        eraserPaint.setStrokeWidth(width);
    }

    public void setBitmap(Bitmap bitmap) {
        // Resized to the view at once if laid out; otherwise onSizeChanged does it later.
        this.bitmap = bitmap;
        rescaleBitmap(getWidth(), getHeight());
    }

    /**
     * 开启后不绘制编辑中的贴纸
     */
    public void setHideFeatureEnable(boolean enable) {
        hideFeatureEnabled = enable;
    }

    public int indexOfSticker(StickerLayer fromSticker) {
        if (null == fromSticker) {
            return -1;
        }
        return stickers.indexOf(fromSticker);
    }

    public void setOnTextStickerSelect(TextStickerListener listener) {
        textStickerListener = listener;
    }

    public StickerLayer addSticker(Bitmap bitmap, String text, PlainGradient borderStyle, StrokeGradient textAlign, ColorGradient fontStyle, ShadowColor shadow, float textSize, int opacity, int gravity, String styleId) {
        // Adds a sticker on top, focused and marked as focusedSticker, so a following tap calls
        // onSelect.
        return addStickerInternal(bitmap, text, borderStyle, textAlign, fontStyle, shadow, textSize, opacity, gravity, false, styleId);
    }

    //添加贴纸
    public StickerLayer addStickerInternal(Bitmap bitmap, String text, PlainGradient borderStyle, StrokeGradient textAlign, ColorGradient fontStyle, ShadowColor shadow, float textSize, int opacity, int gravity, boolean isDown, String styleId) {
        // With isDown true, focusedSticker is left as it was, so the new sticker needs a tap
        // before it counts as focused for onSelect and onEdit.
        StickerLayer sticker = createSticker(bitmap, text, borderStyle, textAlign, fontStyle, shadow, textSize, opacity, gravity);
        sticker.setStyleId(styleId);
        stickers.add(sticker);
        setFocusSticker(stickers.size() - 1);
        postInvalidate();
        if(isDown) return sticker;
        focusedSticker = sticker;
        return sticker;
    }

    public StickerLayer addStickerBitmap(StickerBitmap sticker, String styleId) {
        // Adds an image sticker on top and focuses it without setting focusedSticker; the layer is
        // built with type 2 and the screen width for both size arguments, where createSticker uses
        // type 1.
        Point screenSize = ScreenUtils.getScreenSize(getContext());
        StickerLayer stickerMark = new StickerLayer(2, sticker.getBitmap(), screenSize.x, screenSize.x);
        stickerMark.setStickerBitmap(sticker);
        stickerMark.setStyleId(styleId);
        stickerMark.setSelected(true);
        stickers.add(stickerMark);
        setFocusSticker(stickers.size() - 1);
        postInvalidate();
        return stickerMark;
    }

    private void setFocusSticker(int newIndex) {
        // Selects only newIndex, moves that sticker to the end of the list so it is drawn and
        // hit-tested on top, and sets focusIndex to its new last position; an out-of-range index
        // deselects all. The listener fires when the index or the sticker object changes. E.g. [A,
        // B, C] with C focused and newIndex 0 gives [B, C, A], focusIndex 2 and onFocusChanged(2,
        // C, 2, A).
        if (stickers.isEmpty()) {
            if (focusIndex >= 0) {
                int oldIndex = focusIndex;
                focusIndex = -1;
                if (null != focusChangeListener) {
                    focusChangeListener.onFocusChanged(oldIndex, null, -1, null);
                }
            }
        } else {
            StickerLayer oldSticker = null;
            StickerLayer newSticker;
            int oldIndex = focusIndex;
            if (oldIndex >= 0 && oldIndex < stickers.size()) {
                oldSticker = stickers.get(focusIndex);
            }
            int targetIndex = -1;
            for (int i = 0;i < stickers.size();i++) {
                if (i == newIndex) {
                    stickers.get(i).setSelected(true);
                    targetIndex = i;
                } else stickers.get(i).setSelected(false);
            }
            if (targetIndex >= 0) {
                StickerLayer focusS = stickers.remove(targetIndex);
                stickers.add(focusS);
                focusIndex = stickers.indexOf(focusS);
            } else {
                focusIndex = -1;
            }
            newIndex = focusIndex;
            newSticker = (newIndex >= 0 && newIndex < stickers.size()) ? stickers.get(newIndex) : null;
            if (oldIndex != newIndex || oldSticker != newSticker) {
                if (null != focusChangeListener) {
                    focusChangeListener.onFocusChanged(oldIndex, oldSticker, newIndex, newSticker);
                }
            }
        }
    }

    public void deleteFocusSticker() {
        // Expects a focused sticker; after removal the new last sticker, the one drawn on top,
        // gets focus, or none when the list is empty.
        stickers.remove(focusIndex);
        setFocusSticker(stickers.size() - 1);
        invalidate();
    }

    private void drawStickers(Canvas canvas) {
        // Refreshes each sticker's point buffer from its matrix before drawing; the touch handlers
        // read these mapped points, so they always see the positions of the last frame.
        if (stickers.size() > 0) {

            for (int i = 0; i < stickers.size(); i++) {

                // 把贴纸的边界点映射到当前矩阵下
                stickers.get(i).getMatrix().mapPoints(stickers.get(i).getPointBuffer(), stickers.get(i).getBounds());

                if (!hideFeatureEnabled || !stickers.get(i).isFlipX()) {
                    //绘制图形
                    canvas.drawBitmap(stickers.get(i).getBitmap(), stickers.get(i).getMatrix(), null);
                }
                // 显示边框 并 显示edit, delete, rotate
                if (!stickers.get(i).isSelected()) continue;

                // The border is drawn in an unrotated frame: the two opposite corners are rotated
                // back around the center by the region's rotation, the canvas is rotated forward
                // by the same angle and then back, so the rounded rectangle follows the sticker's
                // tilt.
                if (!hideFeatureEnabled || !stickers.get(i).isFlipX()) {
                    tempMatrix.reset();
                    Region region = computeRegion(stickers.get(i));
                    tempMatrix.setRotate(-region.getRotation(), stickers.get(i).getPointBuffer()[8], stickers.get(i).getPointBuffer()[9]);
                    float[] point1 = {stickers.get(i).getPointBuffer()[0], stickers.get(i).getPointBuffer()[1]};
                    float[] point2 = {stickers.get(i).getPointBuffer()[4], stickers.get(i).getPointBuffer()[5]};
                    tempMatrix.mapPoints(point1);
                    tempMatrix.mapPoints(point2);
                    canvas.rotate(region.getRotation(),stickers.get(i).getPointBuffer()[8], stickers.get(i).getPointBuffer()[9]);
                    //STICKER_PADDING 边框的圆角
                    canvas.drawRoundRect(new RectF(point1[0], point1[1], point2[0], point2[1]), DisplayUtils.dpToPx(STICKER_PADDING), DisplayUtils.dpToPx(STICKER_PADDING),stickers.get(i).getBorderPaint());
                    canvas.rotate(-region.getRotation(), stickers.get(i).getPointBuffer()[8], stickers.get(i).getPointBuffer()[9]);
                }

                // 不可触摸时不显示操作按钮
                if (!touchEnabled)  continue;

                //绘制旋转状态栏
                canvas.drawBitmap(rotateHandleBitmap, stickers.get(i).getPointBuffer()[4] - (rotateHandleWidth / 2), stickers.get(i).getPointBuffer()[5] - (rotateHandleHeight / 2), null);
                //绘制删除
                if (!stickers.get(i).isFlipY()) {
                    // The top-left icon is hidden while the sticker is pressed (flipY set).
                    canvas.drawBitmap(scaleHandleBitmap, stickers.get(i).getPointBuffer()[0] - (scaleHandleWidth / 2), stickers.get(i).getPointBuffer()[1] - (topLeftHandleHeight / 2), null);
                }
                // The icon at slots 2/3 appears only when the focused sticker has text.
                if (isFocusedTextSticker()) {
                    //绘制编辑
                    canvas.drawBitmap(deleteHandleBitmap, stickers.get(i).getPointBuffer()[2] - (bottomRightHandleWidth / 2), stickers.get(i).getPointBuffer()[3] - (bottomRightHandleHeight / 2), null);
                }
            }
        }
    }

    /**
     * Runs in three steps: onPreExecute on the main thread shows a loading dialog and pushes the
     * current bitmap to undoStack, doInBackground builds a new bitmap with similar colors cleared,
     * and onPostExecute swaps it in. The view is held through a WeakReference, so a pending task
     * does not keep it reachable.
     */
    private static class AutoClearTask extends AsyncTask<Integer, Void, Bitmap> {
        private WeakReference<DrawView> viewRef;

        AutoClearTask(DrawView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            // Reads the view's bitmap from the worker thread; the tap position is used directly as
            // a pixel position, which holds because the bitmap is kept at view size.
            return removeSimilarColor(integers);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onColorRemoved(bitmap);
        }

        // 根据用户选中的点获取desired color，周边相似的颜色就替换透明
        protected Bitmap removeSimilarColor(Integer[] params) {
            // 获取用户选中的原始图片
            Bitmap bitmap = this.viewRef.get().bitmap;
            // 记录点击位置的原始颜色
            @ColorInt int desiredColor = bitmap.getPixel(params[0], params[1]);
            // Matches colors across the whole image, not only the area joined to the tapped point:
            // every pixel whose alpha, red, green and blue each lie close to the tapped pixel
            // becomes fully transparent.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // 记录所有像素颜色
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // 记录点击位置原始颜色的ARGB值
            int redTemplate = Color.red(desiredColor);
            int greenTemplate = Color.green(desiredColor);
            int blueTemplate = Color.blue(desiredColor);
            int alphaTemplate = Color.alpha(desiredColor);

            // 外导循环
            for (int i = 0; i < height; i++) {
                // 内到循环
                for (int j = 0; j < width; j++) {
                    // index是当前像素的index
                    int index = i * width + j;
                    // 记录当前像素的颜色值
                    @ColorInt int pixel = pixels[index];
                    // 记录当前像素的ARGB值
                    int redComponent = Color.red(pixel);
                    int greenComponent = Color.green(pixel);
                    int blueComponent = Color.blue(pixel);
                    int alphaComponent = Color.alpha(pixel);
                    // 判断当前颜色是否在选中颜色的一定范围内，这个范围其实是一个主观的区间，现在只是设置了，想在ARGB上保持同度的区间。
                    // redUpper表示高亮区间，redLower表示低亮区间
                    float redUpper = redTemplate + 20;
                    float redLower = redTemplate - 20;
                    float greenUpper = greenTemplate + 20;
                    float greenLower = greenTemplate - 20;
                    float blueUpper = blueTemplate + 20;
                    float blueLower = blueTemplate - 20;
                    float alphaUpper = alphaTemplate + 20;
                    float alphaLower = alphaTemplate - 20;
                    // 如果当前像素颜色在上面设置的期望相似范围内，就直接设置成0, 0代表ARGB 0000
                    if (alphaComponent > alphaLower && alphaComponent < alphaUpper && redComponent > redLower && redComponent < redUpper
                            && greenComponent > greenLower && greenComponent < greenUpper
                            && blueComponent > blueLower && blueComponent < blueUpper) {
                        // Bounds are strict, so a difference of 19 passes and 20 fails; e.g.
                        // tapped ARGB (255, 200, 100, 50) clears (255, 215, 90, 60) but keeps
                        // (255, 220, 100, 50).
                        pixels[index] = 0;
                    }
                }
            }
            // The result is a new ARGB_8888 bitmap and the source bitmap's pixels are not written,
            // so the snapshot pushed in onPreExecute keeps the image from before the clear.
            Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            newImage.setPixels(pixels, 0, width, 0, 0, width, height);

            return newImage;
        }

        protected void onColorRemoved(Bitmap processedBitmap) {
            super.onPostExecute(processedBitmap);
            DrawView view = this.viewRef.get();
            // If the view is gone the dialog is still dismissed, so the loading indicator does not
            // outlive the task.
            if (view == null) {
                LoadingDialog.dismissCurrent();
                return;
            }
            view.bitmap = processedBitmap;
            if (view.undoButton != null) view.undoButton.setEnabled(true);
            //处理完毕，展示&&关闭Loading
            LoadingDialog.dismissCurrent();

            view.invalidate();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the snapshot pushed here is
            // the image before clearing.
            super.onPreExecute();
            LoadingDialog.showLoadingDialog(this.viewRef.get().getContext());
            // 擦除前的bitmap压入undo栈
            this.viewRef.get().undoStack.push(new Pair<>(null, this.viewRef.get().bitmap));
        }
    }

    public void setOnDrawViewClickListener(DrawViewClickListener listener) {
        clickListener = listener;
    }

    public interface DrawViewClickListener {
        void onClick();
    }

    public void setIsTouchEnable(boolean isEnable) {
        // Only turning touch on triggers a redraw, which brings the handle icons back.
        touchEnabled = isEnable;
        if (isEnable) postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only through super.dispatchTouchEvent when a mode is set; with no bitmap or in
        // ZOOM the default View handling runs.
        if (bitmap != null && mode != DrawMode.ZOOM) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    drawDown(event.getX(), event.getY());
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    drawMove(event.getX(), event.getY());
                    invalidate();

                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    drawUp();
                    invalidate();

                    return true;
                }
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void drawDown(float x, float y) {
        // 记录上次点击位置的位置值
        lastX = x;
        lastY = y;
        // 清空重做栈
        redoStack.clear();
        // 禁用重做
        if (redoButton != null) redoButton.setEnabled(false);
        if (mode == DrawMode.AUTO_CLEAR)
        {
            // 自动裁剪
            new AutoClearTask(this).execute((int) x, (int) y);
        } else {

            drawPath.moveTo(x, y);
        }
        invalidate();
    }

    private void drawMove(float x, float y) {
        // Ignores jitter under 4 px on both axes and smooths the stroke by curving from the
        // previous point to the midpoint; e.g. from (0, 0) to (10, 0) it adds a curve ending at
        // (5, 0).
        if (mode == DrawMode.MANUAL_CLEAR) {
            // 记录触摸点移动的距离
            float dX = Math.abs(x - lastX);
            float dY = Math.abs(y - lastY);
            if (dX >= 4 || dY >= 4) {
                drawPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }
    }

    private void drawUp() {

        if (mode == DrawMode.MANUAL_CLEAR) {
            drawPath.lineTo(lastX, lastY);
            //加入到撤销栈
            undoStack.push(new Pair<>(new Pair<>(drawPath, eraserPaint), null));
            //每绘制一个path，初始化一个新的，不然会被清除
            drawPath = new Path();
            //有东西可以撤销了，激活撤销按钮
            if (undoButton != null) undoButton.setEnabled(true);
        }
    }

    public StickerLayer createSticker(Bitmap bitmap, String text, PlainGradient gradient, StrokeGradient strokeGradient, ColorGradient fontGradient, ShadowColor shadow, float textSize, int opacity, int gravity) {

        Point screenSize = ScreenUtils.getScreenSize(getContext());
        StickerLayer stickerMark = new StickerLayer(1, bitmap, screenSize.x, screenSize.x);
        stickerMark.setSelected(true);
        stickerMark.setText(text);
        stickerMark.setBorderStyle(gradient);
        stickerMark.setTextAlign(strokeGradient);
        stickerMark.setFontStyle(fontGradient);
        stickerMark.setShadow(shadow);
        stickerMark.setGravity(gravity);
        stickerMark.setOpacity(opacity);
        stickerMark.setTextSize(textSize);

        Matrix matrix = new Matrix();
        float centerY = (screenSize.x - bitmap.getHeight()) / 2;
        switch (gravity) {
            case Gravity.CENTER:
                matrix.postTranslate((screenSize.x - bitmap.getWidth()) / 2,centerY);
                break;
            case Gravity.START:
                matrix.postTranslate(0, centerY);
                break;
            case Gravity.END:
                float statPX = screenSize.x - bitmap.getWidth();
                matrix.postTranslate(statPX, centerY);
                break;

            default:
                break;
        }
        stickerMark.setMatrix(matrix);
        return stickerMark;
    }

    /**
     * Corner radius of the selection border, in dp.
     */
    private final static float STICKER_PADDING = 10f;

    public  Region computeRegion(StickerLayer sticker) {
        // The center comes from the last mapped point buffer scaled by 512 over the screen width,
        // e.g. x 540 on a 1080 px screen becomes 256.
        Matrix matrix = sticker.getMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float retio = 512f / DisplayUtils.getScreenWidth(getContext());
        float x = sticker.getPointBuffer()[8] * retio;
        float y = sticker.getPointBuffer()[9] * retio;

        // 1. Scale

        float width = (float)Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);

        // The width value is the length of the matrix's transformed x axis, that is the scale
        // factor (2 for a sticker scaled 2× at any angle). For a clockwise screen rotation θ at
        // scale s, MSKEW_X is −s·sinθ and MSCALE_X is s·cosθ, so atan2 yields −θ, rounded to whole
        // degrees.
        double newAngle = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);

        float angle = Math.round(Math.toDegrees(newAngle));

        // 转换为 0~360 的顺时针角度
        if (angle < 0) {
            // Mapping to 0–360 clockwise: −30 becomes 30 (turned 30° clockwise), 30 becomes 330
            // (turned 30° counterclockwise), and 0 stays 0.
            angle = -angle;
        } else if (angle > 0){
            angle = 360 - angle;
        }

        Region region = new Region(x, y, width, angle);
        return region;
    }
}
