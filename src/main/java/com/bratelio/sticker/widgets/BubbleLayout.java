/*
 * Draws a speech-bubble background behind the children: a rounded rectangle inset by the padding,
 * plus a triangle that sits in the padding on one side. The constructor reads the attributes and
 * sets up the paint. onSizeChanged derives the rectangle and the arrow's base point from the size
 * and padding. onDraw rebuilds one path from both shapes and fills it, so the shadow follows the
 * combined outline. setTriangleOffset moves the stored point in place and redraws.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dratetia.textsticker.R;

public class BubbleLayout extends FrameLayout {

    // 画笔（填充色与阴影）
    private Paint paint;
    // 气泡与箭头路径
    private Path path;
    // 气泡矩形
    private RectF rect;
    // 箭头位置
    private Point arrowPoint;
    // 气泡圆角
    private int cornerRadius;
    // 箭头朝向：1 左，2 上，3 右，4 下
    private int arrowPosition;
    // 箭头偏移
    private int triangleOffset;

    public BubbleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    /**
     * Adds the offset to the current point along the edge the arrow sits on: y for left and right
     * arrows, x for top and bottom arrows. Because it adds, the point must be freshly computed or
     * the offset must be a difference.
     */
    private void applyOffset() {
        switch (arrowPosition) {
            case 1:
            case 3:
                arrowPoint.y += triangleOffset;
                break;
            case 2:
            case 4:
                arrowPoint.x += triangleOffset;
                break;
        }
    }

    /**
     * The arrow's base width equals the bottom padding and its depth is half of it. With
     * paddingBottom 20 the base runs from x-10 to x+10 and the tip is 10 px lower. Zero padding
     * draws nothing at all, rectangle included.
     */
    private void drawBottomArrow(Canvas canvas) {
        int paddingBottom = getPaddingBottom();
        if (paddingBottom == 0) {
            return;
        }
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x + paddingBottom / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + paddingBottom / 2);
        path.lineTo(arrowPoint.x - paddingBottom / 2, arrowPoint.y);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawLeftArrow(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        if (paddingLeft == 0) {
            return;
        }
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x, arrowPoint.y - paddingLeft / 2);
        path.lineTo(arrowPoint.x - paddingLeft / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + paddingLeft / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawRightArrow(Canvas canvas) {
        int paddingRight = getPaddingRight();
        if (paddingRight == 0) {
            return;
        }
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x, arrowPoint.y - paddingRight / 2);
        path.lineTo(arrowPoint.x + paddingRight / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + paddingRight / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawTopArrow(Canvas canvas) {
        int paddingTop = getPaddingTop();
        if (paddingTop == 0) {
            return;
        }
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x + paddingTop / 2, arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y - paddingTop / 2);
        path.lineTo(arrowPoint.x - paddingTop / 2, arrowPoint.y);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Attributes are read by styleable index. The defaults are a white fill, a gray shadow with a
     * 4 px radius, square corners, a bottom arrow and no offset.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);

        int bubbleColor = typedArray.getColor(0, Color.WHITE);
        int bubbleShadowColor = typedArray.getColor(4, Color.parseColor("#999999"));
        int bubbleShadowSize = typedArray.getDimensionPixelSize(5,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 4, getResources().getDisplayMetrics()));
        cornerRadius = typedArray.getDimensionPixelSize(3, 0);
        arrowPosition = typedArray.getInt(1, 4);
        triangleOffset = typedArray.getDimensionPixelOffset(2, 0);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bubbleColor);
        paint.setShadowLayer(bubbleShadowSize, 0, 0, bubbleShadowColor);
        path = new Path();
        rect = new RectF();
        arrowPoint = new Point();

        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // Software rendering makes the paint's shadow layer draw for the path shape as well.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The point is still (0, 0) before the first size change, and a left or top arrow with
        // zero padding stays at 0, so neither case draws anything.
        if (arrowPoint.x <= 0 || arrowPoint.y <= 0) {
            return;
        }
        // 每次重绘前清空旧路径
        path.reset();
        switch (arrowPosition) {
            case 1:
                drawLeftArrow(canvas);
                break;
            case 2:
                drawTopArrow(canvas);
                break;
            case 3:
                drawRightArrow(canvas);
                break;
            case 4:
                drawBottomArrow(canvas);
                break;
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();

        // The base point sits mid-edge on the rectangle. On a 200 by 100 view with paddingBottom
        // 20 and a bottom arrow it is (100, 80), and an offset of 30 moves it to (130, 80).
        switch (arrowPosition) {
            case 1:
                arrowPoint.x = getPaddingLeft();
                arrowPoint.y = (int) (h / 2f);
                break;
            case 2:
                arrowPoint.x = (int) (w / 2f);
                arrowPoint.y = getPaddingTop();
                break;
            case 3:
                arrowPoint.x = w - getPaddingRight();
                arrowPoint.y = (int) (h / 2f);
                break;
            case 4:
                arrowPoint.x = (int) (w / 2f);
                arrowPoint.y = h - getPaddingBottom();
                break;
        }
        if (triangleOffset != 0) {
            applyOffset();
        }
    }

    /**
     * Moves the current point from the previous offset to the new one right away and redraws.
     */
    public void setTriangleOffset(int triangleOffset) {
        // The field holds only the difference while applyOffset runs, then the full value, so the
        // next onSizeChanged recomputes from the middle. Going from 30 to 50 moves the point 20
        // px.
        this.triangleOffset = triangleOffset - this.triangleOffset;

        applyOffset();
        this.triangleOffset = triangleOffset;
        invalidate();
    }
}
