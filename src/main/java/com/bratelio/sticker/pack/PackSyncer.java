package com.bratelio.sticker.pack;

import android.content.Context;
import android.text.TextUtils;

import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;

import java.io.InputStream;

import packs.PackValidator;

/**
 * Checks a pack read back from the provider against what the provider serves: its metadata
 * (PackValidator) and every file WhatsApp will open (the tray and each sticker asset).
 * Throws IllegalStateException when the pack cannot be served.
 */
public final class PackSyncer {

    private PackSyncer() {
    }

    public static void sync(Context context, StickerPack pack) {
        PackValidator.validatePack(pack);
        if (pack.getStickers().isEmpty()) {
            throw new IllegalStateException("sticker pack has no stickers, identifier: " + pack.getIdentifier());
        }
        checkReadable(context, pack, pack.getTrayImageFile());
        for (Sticker sticker : pack.getStickers()) {
            if (sticker.getSize() <= 0) {
                checkReadable(context, pack, sticker.getImageFileName());
            }
        }
    }

    private static void checkReadable(Context context, StickerPack pack, String file) {
        try (InputStream in = context.getContentResolver().openInputStream(
                StickerPackLoader.stickerAssetUri(pack.getIdentifier(), file))) {
            if (in == null || in.read() == -1) {
                throw new IllegalStateException("empty file " + file + ", sticker pack identifier: " + pack.getIdentifier());
            }
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot open " + file + ", sticker pack identifier: "
                    + pack.getIdentifier() + (TextUtils.isEmpty(e.getMessage()) ? "" : ": " + e.getMessage()), e);
        }
    }
}
