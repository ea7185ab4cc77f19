/*
 * Builds share material for sticker packs and sends it to social apps. genPackImage draws a JPEG
 * card from up to six sticker images. sendPack routes a chosen target id to WhatsApp, Instagram
 * feed or story, Facebook, or a generic text share, logging an event per target. Other helpers
 * build and open Facebook and Instagram profile URIs, limit share records to one per sticker per
 * minute, and name the target ids. Several sends fall back to the application context when none is
 * passed, and add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package app.sticker2;

import files.FileBytes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Pair;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.calrolin.libs.stickerpackuser.R;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.UriUtils;

import core.AppContext;
import com.facebook.share.widget.ShareDialog;
import app.analytics2.Analytics;
import log.Logger2;
import tenor.OnlineStickerApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class ShareHelper {
    /**
     * Resource ids identifying share targets; sendPack dispatches on them and shareTargetName
     * turns each into a short label.
     */
    public static final int waId = R.id.Q;
    public static final int insStoryId = R.id.o;
    public static final int insId = R.id.n;
    public static final int fbId = R.id.k;
    public static final int otherId = R.id.w;

    /**
     * Draws a 720x1280 JPEG share card from at most six stickers. Returns null when no sticker
     * resolves to a file. If drawing throws, the error is logged, any partial file is removed
     * and null is returned.
     */
    public static File genPackImage(String packName, String authorName, List<Uri> stickers) {
        File desFile;
        List<File> files = new ArrayList<>();
        for (Uri sticker : stickers) {
            File file;
            // Network stickers are mapped through ImageLoadUtils; a file-scheme result is read
            // directly, anything else is looked up in the image disk cache and skipped if absent.
            if (URLUtil.isNetworkUrl(sticker.toString())) {
                sticker = ImageLoadUtils.transformImageUri(sticker);

                if (StringUtils.equalsText(sticker.getScheme().toLowerCase(), "file")) {
                    file = new File(sticker.getPath());
                } else {
                    file = ImageLoadUtils.getDiskCachedFile(AppContext.getContext(), sticker.getPath());
                }

                if (null != file) {
                    files.add(file);
                }
            } else {
                // Local stickers keep only the file name of their path and are resolved in the
                // app's files directory; existence is not checked here, so a missing file is
                // dropped later when decoding returns null.
                String name = FileBytes.of(sticker.getPath()).getName();
                file = AppContext.getContext().getFilesDir();
                files.add(new File(file, name));
            }

            // Stops after six files, which fill two rows of three on the card.
            if (files.size() >= 6) {
                break;
            }
        }

        if (files.isEmpty()) {
            return null;
        }

        // The card goes under a hidden .share folder with a random UUID name, so repeated shares
        // do not overwrite each other.
        String cacheDir = FileUtils.externalPath + File.separator + "stickers/.share";

        FileUtils.makeDirs(cacheDir);
        desFile = new File(cacheDir, UUID.randomUUID() + ".jpg");

        try {
            Resources resources = AppContext.getContext().getResources();
            int width = 720;
            int hei = 1280;
            int cntPerLine = 3;
            int margin = 20;
            int cardWidth = 150;
            int textSize = 30;

            // RGB_565 has no alpha channel, which is enough here because the result is saved as an
            // opaque JPEG.
            Bitmap first = Bitmap.createBitmap(width, hei, Bitmap.Config.RGB_565);
            first.eraseColor(resources.getColor(R.color.a));

            Canvas canvas = new Canvas(first);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);
            float posX = width / 2.0f;
            float posY = 360;
            // Title text in white, centered horizontally at y 360; the same white paint then fills
            // the rounded card spanning x 90 to 630 and y 400 to 910.
            canvas.drawText(resources.getString(R.string.e), posX, posY, paint);

            int rectMargin = 90;
            RectF rect = new RectF(rectMargin, 400, width - rectMargin, 910);
            int rx = 20, ry = 20;
            canvas.drawRoundRect(rect, rx, ry, paint);

            paint.setColor(Color.BLACK);
            paint.setTextSize(textSize + 10);
            posY = 460;
            // Names over 18 characters are cut to 18 plus an ellipsis to keep the 40px bold line
            // short; a null packName throws here and ends in the catch, returning null.
            if (packName.length() > 18) {
                canvas.drawText(packName.substring(0, 18) + "...", posX, posY, paint);
            } else {
                canvas.drawText(packName, posX, posY, paint);
            }

            paint.setColor(Color.GRAY);
            paint.setTextSize(textSize - 8);
            paint.setFakeBoldText(false);
            posY = 500;
            canvas.drawText("@" + authorName, posX, posY, paint);

            for (int i = 0; i < files.size(); ++i) {
                File file = files.get(i);
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                // An undecodable file leaves its slot empty instead of failing the whole card; the
                // index still advances, so later stickers keep their grid positions.
                if (bmp == null) {
                    continue;
                }
                // Each sticker is scaled to 150px wide, keeping its aspect ratio since both axes
                // use the same factor.
                float factor = cardWidth * 1.0f / bmp.getWidth();
                Matrix matrix = new Matrix();
                // For i = 4, column 4 % 3 = 1 gives x = 1 * 170 + 115 = 285, and row (4 - 1) / 3 =
                // 1 gives y = 170 + 550 = 720; columns start at 115, 285 and 455, so the last
                // 150px column ends at 605, inside the card.
                matrix.postScale(factor, factor);
                // stickers are laid out three per row inside the rounded card
                matrix.postTranslate(i % cntPerLine * (cardWidth + margin) + 115,
                        (i - i % cntPerLine) / cntPerLine * (cardWidth + margin) + 550);
                canvas.drawBitmap(bmp, matrix, paint);

                BitmapUtils.recycleAll(bmp);
            }

            // The stream is closed in finally so a compress failure does not leave it open; the
            // exception still reaches the outer catch, which deletes the partial file.
            FileOutputStream out = new FileOutputStream(desFile);
            try {
                first.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            BitmapUtils.recycleAll(first);

            desFile.deleteOnExit();
        } catch (Exception e) {
            Logger2.error("ShareHelper", "genPackImg: ", e);
            desFile.delete();
            return null;
        }

        desFile.deleteOnExit();

        return desFile;
    }

    public static Uri facebookUri(Context context, String fbId) {
        String defaultUri = "https://www.facebook.com/" + fbId;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
            if (packageInfo.versionCode >= 3002850) {
                return UriUtils.parseUri("fb://facewebmodal/f?href=" + defaultUri);
            } else {
                return UriUtils.parseUri("fb://page/" + fbId);
            }
        } catch (Exception e) {
            return UriUtils.parseUri(defaultUri);
        }
    }

    /**
     * Builds an instagram.com/_u/ link for the given id; the context is not read.
     */
    public static Uri instagramUri(Context context, String insId) {
        return UriUtils.parseUri("http://instagram.com/_u/" + insId);
    }

    public static String shareTargetName(int id) {
        // Ids are compared in order against the five target ids; any other value yields "unknown".
        return id == waId ? "wa" : id == insStoryId ? "ins_story" : id == insId ? "ins" : id == fbId ? "fb" : id == otherId ? "other" : "unknown";
    }

    public static void goFacebook(Context context, Uri fbUri) {
        try {
            Logger2.debug("ShareHelper", "goFacebook: " + fbUri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(fbUri);

            // Starting an activity from a non-Activity context requires NEW_TASK; any failure,
            // such as no app handling the URI, is silently ignored.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void goInstagram(Context context, Uri insUri) {
        try {
            PackageManager pm = context.getPackageManager();
            // If Instagram is installed, its launch intent is reused with VIEW and the profile URI
            // so that app opens it; otherwise a plain VIEW intent lets the system choose a
            // handler.
            Intent intent = pm.getLaunchIntentForPackage("com.instagram.android");
            if(intent != null) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(insUri);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, insUri);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Throwable t) {
        }
    }

    public static void noop() {

    }

    public static void recordShare(OnlineSticker sticker, OnlineStickerApi.StickerOperation operation) {
        if (sticker == null) return;

        Logger2.debug("ShareHelper", "recordShareForSticker: " + sticker.getId());

        String key = "share_sticker_" + sticker.getId();

        long lastRecordTime;
        try {
            // The last send time per sticker is kept in AppContext under share_sticker_ plus the
            // id; a missing or non-Long value counts as 0, so the first share is always sent.
            Long aLong = (Long) AppContext.get(key);
            lastRecordTime = aLong == null ? 0 : aLong.longValue();
        } catch (Exception e) {
            lastRecordTime = 0;
        }

        long recordTime = System.currentTimeMillis();
        // With the last send stored at 100000 ms, a share at 130000 ms gives 30000, not over
        // 60000, so nothing is sent and the stored time is unchanged; a share at 161000 ms gives
        // 61000 and is sent and stored.
        long interval = recordTime - lastRecordTime;

        // at most one share record per sticker per minute
        if (interval > TimeUnit.MINUTES.toMillis(1)) {
            OnlineStickerApi.recordOperation(sticker, operation);

            // The time is stored only after a send, so the one-minute window is measured from the
            // last recorded send, not from the last attempt.
            AppContext.put(key, recordTime);
            Logger2.debug("ShareHelper", "recordShareForSticker sending...");
        }
    }

    public static void sendIns(Context context, File img) {
        Logger2.debug("ShareHelper", "sendIns: " + img.getAbsolutePath());

        if (context == null) context = AppContext.getContext();

        // The image is exposed through the app's FileProvider authority, the package name plus
        // .fileProvider, and sent straight to Instagram's share handler activity with a MIME type
        // taken from the file extension.
        Uri fileUri = FileProvider.getUriForFile(context, AppContext.getContext().getPackageName() + ".fileProvider", img);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(ComponentName.unflattenFromString("com.instagram.android/com.instagram.share.handleractivity.ShareHandlerActivity"));
        intent.setType("image/" + FileUtils.getFileExtension(img));
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);

        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error("ShareHelper", "sendImgIns: ", e);
        }
    }

    public static void sendInsStory(Context context, File img, String packUrl) {
        // A null image does nothing.
        if (img != null) {
            Logger2.debug("ShareHelper", "sendInsStory: " + img.getAbsolutePath());

            if (context == null) context = AppContext.getContext();

            Uri backgroundAssetUri = FileProvider.getUriForFile(context, AppContext.getContext().getPackageName() + ".fileProvider", img);

            Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
            intent.setPackage("com.instagram.android");

            // The pack URL travels as the content_url extra while the image is passed as the
            // intent data.
            intent.putExtra("content_url", packUrl);
            intent.setDataAndType(backgroundAssetUri, "image/" + FileUtils.getFileExtension(img));
            // setFlags replaces all flags with the read grant, so NEW_TASK has to be added
            // afterwards, as below, or it would be lost.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);
            } catch (Exception e) {
                Logger2.error("ShareHelper", "sendImgInsStory: ", e);
            }
        }
    }

    public static void sendPack(Context context,
                                int which,
                                File packImg,
                                String packUrl,
                                String packName) {
        try {
            // Each branch logs its analytics event and then delegates; an id matching no branch
            // does nothing, and any exception is logged rather than thrown.
            if (which == waId) {
                Analytics.logEvent("Share_Pack_WA");

                WhatsAppHelper.shareWhatsAppLinkWithTracking(context, packUrl, new Pair<>("pack", packName));
            } else if (which == insStoryId) {
                Analytics.logEvent("Share_Pack_InsStory");
                sendInsStory(context, packImg, packUrl);
            } else if (which == insId) {
                Analytics.logEvent("Share_Pack_Ins");
                sendIns(context, packImg);
            } else if (which == otherId) {
                Analytics.logEvent("Share_Pack_Other");
                sendPackOther(context, packUrl);
            } else if (which == fbId) {
                Analytics.logEvent("Share_Pack_FB");

                // The Facebook branch builds its link from packName and does not use packUrl or
                // packImg.
                shareLinkToFacebook(context, "https://packs.example/p/" + packName);
            }
        } catch (Exception e) {
            Logger2.error("ShareHelper", "sendPack: ", e);
        }
    }

    public static void shareLinkToFacebook(Context context, String url) {
        try {
            Context context1 = context;
            if (null == context) {
                context1 = AppContext.getContext();
            }

            // ShareDialog.show takes an Activity; when the context, including the application
            // fallback, is not one, the cast throws and the empty catch drops the share.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote("Tap to download stickers\n" + url)
                    .setContentUrl(UriUtils.parseUri(url))
                    .build();

            ShareDialog.show((Activity) context1, linkContent);
        } catch (Exception ignored) {

        }
    }

    public static void sendPackOther(Context context, String url) {
        try {
            if (context == null) context = AppContext.getContext();

            // A plain-text ACTION_SEND with no fixed package, so the system lets the user pick the
            // app; the subject reuses the same string as the card title.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.e));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Tap to download sticker\n" + url);

            if (!(context instanceof Activity)) {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(sendIntent);
        } catch (Exception e) {
            Logger2.error("ShareHelper", "sendImgOther: ", e);
        }
    }

    public static void sendStickerFb(Context context, File img, String packUrl) {
        // Runs only for an Activity context, since ShareDialog.show takes an Activity; the SDK is
        // initialised on demand, the image is decoded whole into a bitmap, and any Throwable,
        // including decode failures, is logged.
        if (context instanceof Activity) {
            try {
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize(AppContext.getContext());
                }
                Logger2.debug("ShareHelper", "sendStickerFb: ");
                SharePhoto photo = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(img.getAbsolutePath())).setCaption("Tap to download sticker\n" + packUrl).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                ShareDialog.show((Activity) context, content);

            } catch (Throwable t) {
                Logger2.logException("ShareHelper", t);
            }
        }
    }
}
