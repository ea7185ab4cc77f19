/*
 * Logs an "HttpApi" analytics event off the calling thread each time init runs.
 */
package com.bratelio.sticker.http;

import core.AppContext;
import analytics.Stats;
import com.calrolin.common.utils.ThreadUtils;

public abstract class HttpApiBootstrap {

    public static void init() {
        ThreadUtils.runAsync(() -> Stats.trackEvent(AppContext.get(), "HttpApi"));
    }

}
