/*
 * A card-shaped button that shows a title, with an optional leading icon, over a progress bar,
 * both inflated from a layout. Progress only moves forward through setProgress, either set
 * directly or driven by animateProgress. The animator is stored as the bar's tag, so only the most
 * recent animation writes values, and reset clears both the value and the tag.
 */
package com.bratelio.sticker.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.card.MaterialCardView;
import com.dratetia.textsticker.R;

public class ProgressBtn extends MaterialCardView {
    private TextView titleView;
    private ProgressBar progressBar;

    public ProgressBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(@Nullable AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.btn_progress_layout, this);
        titleView = findViewById(R.id.title_view);
        progressBar = findViewById(R.id.progress_bar);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressBtn);
            // Index 1 is the text color. A color state list is tried first, and a plain color is
            // the fallback if that throws.
            if (a.hasValue(1)) {
                try {
                    ColorStateList textColor = a.getColorStateList(1);
                    titleView.setTextColor(textColor);
                } catch (Exception e) {
                    try {
                        titleView.setTextColor(a.getColor(1, R.color.white));
                    } catch (Exception ignore) {
                    }
                }
            }
            if (a.hasValue(0)) {
                // Index 0 is the text size, applied in pixels.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, R.dimen.x22));
            }
            a.recycle();
        }
    }

    /**
     * Clearing the tag also stops any running animation from writing further progress, since each
     * update checks the tag.
     */
    public void reset() {
        progressBar.setProgress(0);
        progressBar.setTag(null);
    }

    public final void setTextWithIcon(CharSequence text, @DrawableRes int iconResId) {
        titleView.setText(text);
        Drawable drawable = getResources().getDrawable(iconResId);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum dimensions.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    public final void setText(@StringRes int resId) {
        titleView.setText(resId);
        // The resource overload removes any icon, while the CharSequence overload below leaves it
        // in place.
        titleView.setCompoundDrawables(null, null, null, null);
    }

    public final void setText(CharSequence text) {
        titleView.setText(text);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        // Lower values are ignored: at 40, setProgress(30) changes nothing, so reset is the only
        // way back down.
        if (progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);
        }
    }

    public void animateProgress(int max, int target, int duration) {
        progressBar.setMax(max);
        ValueAnimator animator = ValueAnimator.ofInt(target);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> updateProgressIfCurrent(animator, target, animation));
        progressBar.setTag(animator);
        animator.start();
    }


    private void updateProgressIfCurrent(ValueAnimator animator, int target, ValueAnimator animation) {
        try {
            // Updates stop once the bar reaches the target, or once another animateProgress or
            // reset has replaced the tag. Exceptions during an update are swallowed.
            if (progressBar.getTag() == animator && progressBar.getProgress() < target) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        } catch (Exception ignore) {
        }
    }
}
