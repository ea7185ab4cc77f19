/*
 * Reports whether the default locale's country code is JP, the code for Japan.
 */
package com.bratelio.sticker.utils;

import java.util.Locale;

/**
 * 本地化相关工具类
 */
public abstract class LocaleUtils {

    /**
     * 是否为日本地区
     */
    public static boolean isJapanLocale() {
        return "JP".equals(Locale.getDefault().getCountry());
    }
}
