package com.bratelio.sticker.littleboy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import log.Logger2;
import process.LbStats;

/**
 * The background ("lb") service. Callers start it now or after a delay: MainApplication (5 s),
 * FlashActivity (10 s), MarketActivity, and LittleBoyBroadcastReceiver (5 s). Each run counts a
 * start in LbStats.
 */
public class LittleBoyService extends Service {

    private static final String TAG = "LittleBoyService";

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, LittleBoyService.class));
        } catch (Exception e) {
            // A background app may not start services (API 26+); the count of failures is kept.
            LbStats.reportFailed();
            Logger2.e(TAG, "start failed", e);
        }
    }

    public static void start(Context context, long delayMs) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(() -> start(app), delayMs);
    }

    public static void startWithDelay(Context context, long delayMs) {
        start(context, delayMs);
    }

    public static void startDelayed(Context context, long delayMs) {
        start(context, delayMs);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LbStats.recordStart();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
