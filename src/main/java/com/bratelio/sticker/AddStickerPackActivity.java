/*
 * Forwards each activity result to the base class first and then to PackAddHelper, so every
 * subclass gets the same result handling.
 */
package com.bratelio.sticker;

import pack.PackAddHelper;

import android.content.Intent;

import com.bratelio.sticker.base.PlatformBaseActivity;

public abstract class AddStickerPackActivity extends PlatformBaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PackAddHelper.onActivityResult(this, requestCode, resultCode, data);
    }
}
