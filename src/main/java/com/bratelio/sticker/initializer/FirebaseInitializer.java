/*
 * An androidx.startup initializer that runs after LiteCacheInitializer, starts Firebase, turns on
 * messaging auto-init if it is off, sets up analytics with the default collector provider and
 * touches the remote config loader so it gets created. The default FirebaseApp instance is
 * returned as its result.
 */
package com.bratelio.sticker.initializer;

import app.config2.RemoteConfigLoader;

import android.content.Context;

import androidx.startup.Initializer;

import analytics.DefaultCollectorProvider;
import analytics.Stats;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;
import java.util.List;

import log.Logger2;

public class FirebaseInitializer implements Initializer<FirebaseApp> {

    private static final String TAG = "Initializer.Firebase";

    @Override
    public List dependencies() {
        return Collections.singletonList(LiteCacheInitializer.class);
    }

    @Override
    public FirebaseApp create(Context context) {
        Logger2.debug(TAG, "create: ");
        return initFirebase(context);
    }

    private FirebaseApp initFirebase(Context context) {
        FirebaseApp.initializeApp(context);
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
        Stats.init(context, new DefaultCollectorProvider());
        // Called only so the loader singleton is created during startup; the returned instance is
        // discarded.
        RemoteConfigLoader.getInstance();
        Logger2.debug(TAG, "create: finished");
        return FirebaseApp.getInstance();
    }

}
