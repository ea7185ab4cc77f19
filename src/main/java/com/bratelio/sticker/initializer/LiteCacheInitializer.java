/*
 * The first startup initializer, having no dependencies, which configures logging, sets up the
 * process-wide PreferenceStore and returns it. The store is named by process: the main process
 * passes an empty name and any other process passes "lb", so main and non-main processes use
 * different stores. The log level is picked afterwards on a background thread from
 * SuperManConfig's test mode: verbose in test mode, errors only otherwise.
 */
package com.bratelio.sticker.initializer;

import emotion.EmotionPickerFragment;

import android.content.Context;
import android.util.Log;

import androidx.startup.Initializer;

import app.storage.PreferenceStore;
import app.storage.SourceRef;

import com.calrolin.common.utils.ThreadUtils;

import java.util.Collections;
import java.util.List;

import log.Logger2;

import superman.SuperManConfig;

public class LiteCacheInitializer implements Initializer<PreferenceStore> {

    private static final String TAG = "Initializer.LiteCache";

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    @Override
    public PreferenceStore create(Context context) {
        Logger2.setTagPrefix("PSM.");
        Logger2.setModuleName("LiteCache");

        prepareCache();

        EmotionPickerFragment source = new EmotionPickerFragment(context);

        // non-main processes use the "lb" store name
        PreferenceStore.setup(new SourceRef.Builder()
                .setSource(source)
                .setName(ProcessState.isMainProcess(context) ? "" : "lb")
                .build()
        );

        // Runs after the store is set up; until the background task finishes, messages are logged
        // at whatever level Logger2 already had.
        runInBackground();

        Log.d(TAG, "create: LiteCacheInitializer");
        Logger2.debug(TAG, "create: LiteCacheInitializer");

        return PreferenceStore.getInstance();
    }

    private void prepareCache() {
    }

    private void runInBackground() {

        ThreadUtils.execute(this::logState);

    }


    private void logState() {
        logPsmState();
    }

    private void logPsmState() {
        if (SuperManConfig.INSTANCE.isTestMode()) {
            Logger2.setLogLevel(Log.VERBOSE);
        } else {
            Logger2.setLogLevel(Log.ERROR);
        }
    }


}
