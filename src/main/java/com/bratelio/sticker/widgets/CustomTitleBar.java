/*
 * Restyles the inherited TitleBar views right after the parent constructor creates them: the title
 * is start-aligned, and both the title and the back button get the bold font with letter spacing
 * tightened by 0.05 em.
 */
package com.bratelio.sticker.widgets;

import titlebar.TitleBar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.dratetia.textsticker.R;

public class CustomTitleBar extends TitleBar {
    public CustomTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFonts();
    }

    private void applyFonts() {
        titleView.setGravity(Gravity.START);
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.sf_pro_text_bold);
        titleView.setTypeface(typeface);
        titleView.setLetterSpacing(-.05f);
        backBtn.setTypeface(typeface);
        backBtn.setLetterSpacing(-.05f);
    }

    /**
     * Removes all padding from the inherited container view; nothing here restores it.
     */
    public void clearPadding() {
        container.setPadding(0, 0, 0, 0);
    }

    public TextView getActionTitleBackBtn() {
        return backBtn;
    }
}
