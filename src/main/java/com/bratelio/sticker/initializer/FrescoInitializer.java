/*
 * A deprecated startup initializer that runs after LiteCacheInitializer, only logs and returns an
 * empty ProcessState.Placeholder; it sets nothing up, so components depending on it gain no
 * effect.
 */
package com.bratelio.sticker.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import log.Logger2;

@Deprecated
public class FrescoInitializer implements Initializer<ProcessState.Placeholder> {

    private static final String TAG = "Initializer.Fresco";

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(LiteCacheInitializer.class);
    }

    @Override
    public ProcessState.Placeholder create(Context context) {
        Logger2.debug(TAG, "create: FrescoInitializer");
        return new ProcessState.Placeholder();
    }

}
