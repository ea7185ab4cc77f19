package com.bratelio.sticker.helper;

import android.content.Context;

import com.bratelio.sticker.utils.ImageLoadUtils;

import app.sticker.cloud.ManagerHolder;
import core.AppContext;

/**
 * The start-up work a screen needs even when the app was entered past the splash (a detail screen
 * opened from a push or a link): the image pipeline and the pack managers. It runs once per
 * process, whoever asks first (MainApplication's deferred init or a detail screen).
 */
public final class StartupTasks {

    private static final StartupTasks INSTANCE = new StartupTasks();

    private boolean done;

    private StartupTasks() {
    }

    public static StartupTasks getInstance() {
        return INSTANCE;
    }

    public static void init() {
        INSTANCE.run();
    }

    public synchronized void run() {
        if (done) {
            return;
        }
        done = true;
        Context context = AppContext.getContext();
        ImageLoadUtils.initFresco(context);
        ManagerHolder.init(context);
    }
}
