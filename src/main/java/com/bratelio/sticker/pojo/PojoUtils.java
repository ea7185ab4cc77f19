/*
 * Null and equality checks for the two pack types. A pack counts as missing when it is null or its
 * identifier is empty.
 */
package com.bratelio.sticker.pojo;

import android.text.TextUtils;

import log.Logger2;

public class PojoUtils {
    private static final String TAG = "PojoUtils";

    public static boolean isNull(StickerPack pack) {
        return pack == null || TextUtils.isEmpty(pack.getIdentifier());
    }

    /**
     * A missing pack never equals anything, not even itself. Otherwise the same reference or equal
     * identifiers match; for example, two objects that both have identifier "p1" are equal.
     */
    public static boolean isEquals(StickerPack fst, StickerPack snd) {
        if (isNull(fst) || isNull(snd)) {
            return false;
        }
        return fst == snd || TextUtils.equals(fst.getIdentifier(), snd.getIdentifier());
    }

    public static boolean isNull(OnlineStickerPack pack) {
        return pack == null || TextUtils.isEmpty(pack.getIdentifier());
    }

    public static boolean isEquals(OnlineStickerPack fst, OnlineStickerPack snd) {
        if (isNull(fst) || isNull(snd)) {
            return false;
        }
        Logger2.debug(TAG, "isEquals fst : " + fst.getIdentifier());
        Logger2.debug(TAG, "isEquals snd : " + snd.getIdentifier());
        return fst == snd || TextUtils.equals(fst.getIdentifier(), snd.getIdentifier());
    }

}
