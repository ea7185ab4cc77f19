/*
 * Receives the outcome of the image preload started by FlashHelper.preloadFullData and only logs
 * whether the fetch succeeded or failed, without reading the fetched data.
 */
package com.bratelio.sticker.moudle.flash;

import log.Logger2;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

class PreloadSubscriber extends BaseDataSubscriber {

    final FlashHelper helper;

    PreloadSubscriber(FlashHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    protected void onFailureImpl(DataSource dataSource) {
        Logger2.d("FlashHelper", "preloadFulldata preload fail");
    }

    @Override
    protected void onNewResultImpl(DataSource dataSource) {
        Logger2.d("FlashHelper", "preloadFulldata preload succ");
    }
}
