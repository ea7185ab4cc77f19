/*
 * Shows a bitmap that another screen stored in AppContext and passed here only by key, and turns
 * it into a sticker when the user taps save. onCreate checks both the intent extra and the stored
 * object, shows the bitmap in the preview, and wires the save button to saveSticker. saveSticker
 * crops the bitmap to the sticker size and compresses it to bytes. It then writes a .webp file
 * with a random name, registers it as a local sticker, opens the pack maker and finishes. Any
 * failure in that chain is logged and shown as a toast, and the activity stays open.
 */
package com.bratelio.sticker.moudle.maker.sticker;

import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.ToastUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dratetia.personal.R;
import app.base.ContentOpener;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import log.Logger;

import core.AppContext;

import app.sticker2.LocalStickerHelper;

import app.base.BaseActivity;
public class StickerMakerResultActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_maker_result);
        ImageView preview = findViewById(R.id.preview);
        // Only a key travels in the intent, so a missing key means there is nothing to show and
        // the screen closes at once.
        if (getIntent() == null || !getIntent().hasExtra("bitmap_key")) {
            ToastUtils.show(this, R.string.choose_failed);
            finish();
            return;
        }
        Object stored = AppContext.get(getIntent().getStringExtra("bitmap_key"));
        // instanceof is also false for null, so a key that resolves to nothing takes the same
        // failure path as a non-bitmap value.
        if (!(stored instanceof Bitmap)) {
            ToastUtils.show(this, R.string.choose_failed);
            finish();
            return;
        }
        Bitmap bitmap = (Bitmap) stored;
        preview.setImageBitmap(bitmap);
        findViewById(R.id.sticker_save_btn).setOnClickListener((v) -> {
            saveSticker(bitmap, v);
        });
    }


    private void saveSticker(Bitmap bitmap, View v) {

        // Declared outside the try so the finally block can recycle it after any later step
        // throws; it stays null if crop itself fails.
        Bitmap saveBitmap = null;

        try {
            saveBitmap = BitmapUtils.crop(bitmap, BitmapUtils.STICKER_SIZE, BitmapUtils.STICKER_SIZE);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            BitmapUtils.compress(saveBitmap, stream, 100F);
            // The random UUID keeps repeated saves from overwriting each other's files.
            String fileName = "sticker_maker_" + UUID.randomUUID() + ".webp";
            FileUtils.writeBytesToFile(fileName, stream.toByteArray());
            LocalStickerHelper.addLocalSticker(fileName);
            // These two steps run only after the file is written and registered; on any Throwable
            // the user stays on this screen and can tap save again.
            ContentOpener.openMakePack(this, "SMaker", null);
            finish();

        } catch (Throwable ex) {
            Logger.exception("StickerMakerResultActivity", ex);
            ToastUtils.show(this, R.string.choose_failed);
        } finally {
            // The crop result is recycled whether the save succeeded or failed.
            BitmapUtils.recycle(saveBitmap);
        }

    }
}
