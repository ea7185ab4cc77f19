/*
 * On every broadcast, logs an LB_BR analytics event tagged with the intent's portal extra, using
 * "unknow" when that extra is missing or empty, then asks LittleBoyService to start after a 5000
 * ms delay.
 */
package com.bratelio.sticker.littleboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.analytics2.Analytics;

import events.EventParamsBuilder;

public class LittleBoyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String portal = intent.getStringExtra("portal");
        Analytics.logEvent("LB_BR", EventParamsBuilder.create()
                .put("portal", TextUtils.isEmpty(portal) ? "unknow" : portal)
                .build());
        LittleBoyService.startDelayed(context, 5000L);
    }

}
