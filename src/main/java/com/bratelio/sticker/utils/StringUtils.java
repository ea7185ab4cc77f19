package com.bratelio.sticker.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Null-safe text checks. A null argument never throws: it counts as empty, and a null text
 * contains, starts or ends with nothing.
 */
public abstract class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    // An object counts as empty when it is null or its text form is empty.
    public static boolean isNullOrEmptyObject(Object value) {
        return value == null || value.toString().isEmpty();
    }

    public static boolean equalsText(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return equalsText(a, b);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equalsText(a, b);
    }

    public static boolean areEqual(CharSequence a, CharSequence b) {
        return equalsText(a, b);
    }

    // Compares by text form, so a tab's CharSequence title equals a String with the same text.
    public static boolean isEqualObjects(Object a, Object b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.toString().equals(b.toString());
    }

    public static boolean equalsAny(CharSequence text, CharSequence... candidates) {
        if (candidates == null) return false;
        for (CharSequence candidate : candidates) {
            if (equalsText(text, candidate)) return true;
        }
        return false;
    }

    public static boolean contains(CharSequence text, CharSequence part) {
        return text != null && part != null && text.toString().contains(part);
    }

    public static boolean containsText(CharSequence text, CharSequence part) {
        return contains(text, part);
    }

    public static boolean matches(CharSequence text, CharSequence part) {
        return contains(text, part);
    }

    public static boolean containsAny(CharSequence text, CharSequence... parts) {
        if (text == null || parts == null) return false;
        for (CharSequence part : parts) {
            if (contains(text, part)) return true;
        }
        return false;
    }

    public static boolean startsWithText(CharSequence text, CharSequence prefix) {
        return text != null && prefix != null && text.toString().startsWith(prefix.toString());
    }

    public static boolean startsWith(CharSequence text, CharSequence prefix) {
        return startsWithText(text, prefix);
    }

    public static boolean endsWithText(CharSequence text, CharSequence suffix) {
        return text != null && suffix != null && text.toString().endsWith(suffix.toString());
    }

    public static String trimOrEmpty(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    public static String toStringSafe(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    // A text Integer.parseInt takes (digits, an optional leading minus sign, within int range); an empty text is not.
    public static boolean isInteger(CharSequence text) {
        if (isEmpty(text)) return false;
        try {
            Integer.parseInt(text.toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumeric(CharSequence text) {
        return isInteger(text);
    }
}
