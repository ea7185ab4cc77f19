package packs;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;

import java.util.regex.Pattern;

/**
 * Checks the provider applies to what it serves and stores: a stickers query must name a pack,
 * and a pack to insert or update must carry what WhatsApp reads from the provider (identifier
 * of letters, digits, '_', '-', '.', ' ', at most 128 characters; name; publisher; tray image;
 * a file name for each sticker). Failures throw IllegalArgumentException / IllegalStateException.
 */
public final class PackValidator {

    private static final int MAX_CHARS = 128;
    private static final Pattern IDENTIFIER = Pattern.compile("[\\w\\-. ]+");

    private PackValidator() {
    }

    public static void checkAccess(String callingPackage, String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("no sticker pack identifier in the query of " + callingPackage);
        }
    }

    public static void validatePack(StickerPack pack) {
        if (pack == null) {
            throw new IllegalStateException("sticker pack is null");
        }
        String identifier = pack.getIdentifier();
        if (TextUtils.isEmpty(identifier) || identifier.length() > MAX_CHARS
                || !IDENTIFIER.matcher(identifier).matches()) {
            throw new IllegalStateException("invalid sticker pack identifier: " + identifier);
        }
        checkText("name", pack.getName(), identifier);
        checkText("publisher", pack.getPublisher(), identifier);
        if (TextUtils.isEmpty(pack.getTrayImageFile())) {
            throw new IllegalStateException("tray image is empty, sticker pack identifier: " + identifier);
        }
        for (Sticker sticker : pack.getStickers()) {
            if (TextUtils.isEmpty(sticker.getImageFileName())) {
                throw new IllegalStateException("sticker without file name, sticker pack identifier: " + identifier);
            }
        }
    }

    public static void validateUpdate(StickerPack pack) {
        validatePack(pack);
    }

    private static void checkText(String what, String value, String identifier) {
        if (TextUtils.isEmpty(value) || value.length() > MAX_CHARS) {
            throw new IllegalStateException("invalid sticker pack " + what + ": " + value + ", identifier: " + identifier);
        }
    }
}
