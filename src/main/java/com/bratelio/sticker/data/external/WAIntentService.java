/*
 * Handles each incoming intent on the IntentService worker thread by syncing packs through
 * WAPackManager, but only when NotificationUtils reports enabled and SafHelper says the device is
 * older than Android 11.
 */
package com.bratelio.sticker.data.external;

import app.dalvero.WAPackManager;

import app.sticker2.NotificationUtils;

import android.app.IntentService;
import android.content.Intent;

import com.bratelio.sticker.utils.SafHelper;

public class WAIntentService extends IntentService {

    public WAIntentService() {
        super("WAIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!NotificationUtils.isEnabled()){
            return;
        }
        if (SafHelper.isAndroid11OrLater()){
            return;
        }
        WAPackManager.syncPacks();
    }
}
