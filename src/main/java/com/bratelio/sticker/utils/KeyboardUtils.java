/*
 * Small soft-keyboard and EditText helpers built on InputMethodManager. Failures in the keyboard
 * calls are swallowed, so callers get no signal when the keyboard cannot be shown or hidden.
 */
package com.bratelio.sticker.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

/**
 * 键盘相关
 *
 */
public abstract class KeyboardUtils {

    /**
     * Replaces the selected text with value, or inserts it at the cursor when nothing is selected.
     * min and max handle a selection dragged backwards: start 5 and end 2 replace characters 2 to
     * 5. A null field or an empty value does nothing.
     */
    public static void insertText(EditText editText, String value) {
        if (editText == null || TextUtils.isEmpty(value)) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable editable = editText.getText();
        editable.replace(Math.min(start, end), Math.max(start, end), value, 0, value.length());
    }

    /**
     * Elements are cast to View one by one; a non-View element or a null context throws, which the
     * empty catch swallows, stopping the loop there.
     */
    public static void hideKeyboardForViews(Context context, List views) {
        if (views != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                for (View view : (List<View>) views) {
                    // HIDE_NOT_ALWAYS hides the keyboard unless the user explicitly forced it
                    // open.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示输入法
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        try {
            // Focus comes first so the input method attaches to this field before showSoftInput
            // asks for the keyboard.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * 获取焦点并显示输入法
     */
    public static void focusAndShowKeyboard(Context context, EditText editText) {
        // Runs the same steps as showSoftKeyboard.
        try {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }
}
