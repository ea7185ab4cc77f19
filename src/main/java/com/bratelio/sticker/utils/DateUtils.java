package com.bratelio.sticker.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for list cells: a relative "time ago" text and a plain calendar date.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Relative to now, e.g. "5 minutes ago"; a null date gives an empty text.
     */
    public static String formatTimeAgo(Date date) {
        if (date == null) {
            return "";
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
