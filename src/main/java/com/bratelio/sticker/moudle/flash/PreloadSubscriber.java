package com.bratelio.sticker.moudle.flash;

import log.Logger2;

import com.facebook.datasource.b_2;
import com.facebook.datasource.c_2;

/**
 * Only logs success or failure of the preload; neither callback uses the helper reference.
 */
class PreloadSubscriber extends b_2 {

    final FlashHelper helper;

    PreloadSubscriber(FlashHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void e(c_2 dataSource) {
        Logger2.d("FlashHelper", "preloadFulldata preload fail");
    }

    @Override
    public void f(c_2 dataSource) {
        Logger2.d("FlashHelper", "preloadFulldata preload succ");
    }
}
