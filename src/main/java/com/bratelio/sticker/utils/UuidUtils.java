/*
 * Generates random UUID strings, either in the usual dashed form or with the dashes removed.
 */
package com.bratelio.sticker.utils;

import java.util.UUID;

/**
 * UUID 相关工具类
 */
public abstract class UuidUtils {
    /**
     * 生成一个不带"-"的随机 UUID String
     */
    public static String randomUuidWithoutDashes() {
        return randomUuid().replace("-", "");
    }

    /**
     * 生成一个随机的UUID String
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
