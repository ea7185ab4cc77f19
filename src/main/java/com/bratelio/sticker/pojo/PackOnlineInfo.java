/*
 * Builds store links for a pack key. create takes the key from a pack identifier, and
 * getAndroidUrl builds a link from it with GooglePlayHelper, choosing the remote-config target by
 * the key's prefix. The package name and the iOS URL come from the AppConfig service.
 */
package com.bratelio.sticker.pojo;

import remoteconfig.AppConfig;

import com.bratelio.sticker.utils.StringUtils;

import log.Logger2;

import app.sticker5.ServiceLocator;

import app.diversion.DiversionManager;
import app.diversion.GooglePlayHelper;

public class PackOnlineInfo {

    private static final String TAG = "PackOnlineInfo";
    private String mKey;

    /**
     * Keeps the key only for identifiers without a dot: "box123" becomes the key, while "a.b"
     * leaves it null. A null identifier throws inside the try, is logged, and still yields an
     * object whose key is null.
     */
    public static PackOnlineInfo create(String packIdentifier) {
        PackOnlineInfo info = new PackOnlineInfo();
        try {
            if (!packIdentifier.contains(".")) {
                info.mKey = packIdentifier;
            }
        } catch (Exception e) {
            Logger2.exception(TAG, e);
        }
        return info;
    }

    public String getAndroidPkgName() {

        return ServiceLocator.getService(AppConfig.class).getAndroidPackageName();
    }

    public String getAndroidUrl() {

        Logger2.debug(TAG, "getAndroidUrl : " + mKey);
        // Keys starting with "box" use the "sticker" config and the campaign "box_return"; every
        // other key uses "pack" and "pack_return".
        if (StringUtils.startsWithText(mKey, "box")) {
            return GooglePlayHelper.linkBuilder()
                    .withPackageName(DiversionManager.INSTANCE.fromRemoteConfig("sticker").getPackageName())
                    .withSource("sticker").withContent(getKey()).withCampaign("box_return")
                    .build();
        } else {
            return GooglePlayHelper.linkBuilder()
                    .withPackageName(DiversionManager.INSTANCE.fromRemoteConfig("pack").getPackageName())
                    .withSource("pack").withContent(getKey()).withCampaign("pack_return")
                    .build();


        }
    }

    public String getIOSUrl() {
        return ServiceLocator.getService(AppConfig.class).getIosUrl();
    }

    public String getKey() {
        return mKey;
    }
}
