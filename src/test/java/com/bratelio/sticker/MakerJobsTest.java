package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.createpack.CreatePackSheetDialogFragment;
import app.dialog2.MessageDialog;
import app.meme.MemeItem;
import app.permission.PermissionType;
import app.permission.ui.PrePermissionDialog;
import app.sticker.detail.StickerDetailFragment2;
import app.sticker2.LocalStickerHelper;
import app.sticker2.PackBoxHelper;
import app.storage.PreferenceStore;
import imagepicker.ImagePickerFragment;

import com.bratelio.avatar.ui.editor.AvatarEditorActivity;
import com.bratelio.avatar.ui.editor.AvatarPublishActivity;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.acticity.SettingsActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.anim.AnimMakerActivity;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.moudle.maker.sticker.StickerEditorActivity;
import com.bratelio.sticker.moudle.maker.emojiMaker.MixEmojiMakerActivity;
import com.bratelio.sticker.moudle.maker.emotion.EmotionEditorActivity;
import com.bratelio.sticker.moudle.maker.emotion.EmotionEditorFragment;
import com.bratelio.sticker.moudle.maker.emotion.MemeImageListener;
import com.bratelio.sticker.moudle.maker.kit.KitCenterActivity;
import com.bratelio.sticker.moudle.maker.kit.KitMainCenterGalleryFragment;
import com.bratelio.sticker.moudle.maker.meme.MEMEActivity;
import com.bratelio.sticker.moudle.maker.obtenia.CustomObteniaView;
import com.bratelio.sticker.moudle.maker.obtenia.ObteniaListActivity;
import com.bratelio.sticker.moudle.maker.obtenia.ObteniaMakerActivity;
import com.bratelio.sticker.moudle.maker.photo.PhotoCutActivity;
import com.bratelio.sticker.moudle.maker.photo.StyleEditText;
import com.bratelio.sticker.moudle.maker.result.EditorSaveActivity;
import com.bratelio.sticker.moudle.maker.result.save.to.pack.SaveToPackActivity;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.CropParameters;
import com.yalantis.ucrop.model.ImageState;
import com.bratelio.sticker.moudle.maker.text.TextMakerActivity;
import com.bratelio.sticker.moudle.maker.Material;
import androidx.core.content.res.ResourcesCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The makers, each reached from the app's start (home, maker tab / kit center) and making its sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerJobsTest {

    /** The app's "make" link (ContentOpener's deep_link intent) opens the kit center; it lists the makers and opens one. */
    @Test
    public void kitCenterListsMakersAndOpensOne() throws Exception {
        KitCenterActivity kit = openKitCenter();
        Screens.save(kit, "kit_center");
        assertTrue("no Text tool", Screens.clickCompose(kit.getWindow().getDecorView(), "Text"));
        Intent next = Screens.awaitStarted(kit, Duration.ofSeconds(5));
        assertNotNull("the Text tool opened nothing", next);
        assertEquals(TextMakerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The kit center's big "create sticker" button opens the gallery sheet a sticker is made from. */
    @Test
    public void createStickerButtonOpensGallery() throws Exception {
        KitCenterActivity kit = openKitCenter();
        assertTrue(Screens.clickCompose(kit.getWindow().getDecorView(), kit.getString(R.string.maker_create_sticker)));
        Screens.idle(Duration.ofSeconds(1));
        assertNotNull("no gallery sheet", kit.getSupportFragmentManager().findFragmentByTag("GalleryContentFragment"));
    }

    /** Without photo access, the gallery sheet shows the pre-permission prompt the remote config describes, and counts the showing. */
    @Test
    public void galleryPrePermissionPromptIsCounted() throws Exception {
        Screens.remote("permission_resume_request_config", "{\"gallery\":{\"title\":\"Photos\",\"display_times\":\"3\"}}");
        KitCenterActivity kit = openKitCenter();
        assertTrue(Screens.clickCompose(kit.getWindow().getDecorView(), kit.getString(R.string.maker_create_sticker)));
        Screens.idle(Duration.ofSeconds(1));
        assertTrue("the prompt was not counted", PrePermissionDialog.PermissionDialogCompanion.getDisplayCount(PermissionType.GALLERY) > 0);
    }

    /** Text maker from the kit center: a typed text saved in the first style is a webp sticker in filesDir. */
    @Test
    public void textMakerSavesTypedText() throws Exception {
        KitCenterActivity kit = openKitCenter();
        Screens.clickCompose(kit.getWindow().getDecorView(), "Text");
        TextMakerActivity maker = Robolectric.buildActivity(TextMakerActivity.class,
                Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        Screens.idle(Duration.ofSeconds(1));
        ((EditText) maker.findViewById(R.id.edit_text)).setText("hello");
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(maker, "text_maker");
        // Each style the user chooses from shows its own font.
        TextView preview = maker.findViewById(R.id.preview_text_1);
        Material style = (Material) preview.getTag();
        assertSame("the style's font is not shown", ResourcesCompat.getFont(maker, style.getTextStyle().getFontResId(maker)),
                preview.getTypeface());
        Screens.tap(maker.findViewById(R.id.option_1));
        File sticker = awaitFile(maker.getFilesDir(), "sticker_text_", Duration.ofSeconds(10));
        assertNotNull("no text sticker saved", sticker);
        assertTrue(sticker.getName().endsWith(".webp") && sticker.length() > 0);
        Screens.await(() -> PreferenceStore.getInstance().contains("TextStickerKey", sticker.getName())); // listed after the file is written
        assertTrue(PreferenceStore.getInstance().contains("TextStickerKey", sticker.getName()));

        Screens.save(maker, "text_maker_saved");
        // Next opens the sheet of the saved text stickers, as tall as the screen less 60 dp, listing the one just saved.
        Screens.tap(maker.findViewById(R.id.tv_action_continue));
        Screens.idle(Duration.ofSeconds(1));
        DialogFragment choose = (DialogFragment) maker.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("emotion_sticker");
        assertNotNull("Next opened no sticker sheet", choose);
        View sheet = choose.getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertEquals(maker.getResources().getDisplayMetrics().heightPixels - Math.round(60 * maker.getResources().getDisplayMetrics().density),
                sheet.getLayoutParams().height);
        RecyclerView list = choose.getView().findViewById(R.id.recycler_view);
        assertTrue("the saved sticker is not listed", Screens.await(() -> list.getChildCount() == 1));
        Screens.save(maker, choose.getDialog(), "text_choose");
        // The sticker chosen in the sheet goes on to the save screen.
        Screens.tap(list.getChildAt(0).findViewById(R.id.container));
        Screens.idle(Duration.ofMillis(500));
        Screens.tap(choose.getView().findViewById(R.id.right_panel));
        Intent save = Screens.awaitStarted(maker, Duration.ofSeconds(5));
        assertEquals(EditorSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(java.util.List.of(sticker.getName()), save.getStringArrayListExtra("data"));
    }

    /** Photo cut-out (the picker's PhotoCutActivity intent): a crop drawn on a test photo goes to the DIY maker, which saves a webp. */
    @Test
    @Config(shadows = CropJobsTest.ShadowMedia.class)
    public void photoCutCropsAndMakesSticker() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        PhotoCutActivity.start(home.get(), Uri.fromFile(testPhoto(home.get(), 400, 200)));
        PhotoCutActivity cut = Robolectric.buildActivity(PhotoCutActivity.class,
                Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup().get();
        View cutout = cut.findViewById(R.id.cutoutView);
        awaitFile(new File(FileUtils.externalPath, "temp"), ".cut_original", Duration.ofSeconds(10));
        Screens.idle(Duration.ofSeconds(1));
        Screens.await(() -> cut.findViewById(R.id.iv_menu_manual).isActivated()); // manual mode comes on once the photo is shown
        Screens.tap(cut.findViewById(R.id.iv_menu_crop));
        Screens.idle(Duration.ofMillis(500));
        assertTrue("not in crop mode", cut.findViewById(R.id.iv_menu_crop).isActivated());
        Screens.save(cut, "photo_cut");
        int w = cutout.getWidth(), h = cutout.getHeight();
        cutout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.4f, 0));
        cutout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w * 0.6f, h * 0.6f, 0));
        cutout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w * 0.6f, h * 0.6f, 0));
        Intent next = Screens.awaitStarted(cut, Duration.ofSeconds(5));
        assertNotNull("the cut went nowhere", next);
        Bitmap piece = BitmapFactory.decodeFile(Uri.parse(next.getStringExtra("uri")).getPath());
        assertTrue("not cropped", piece.getWidth() < 400 && piece.getHeight() < 200);

        AnimMakerActivity maker = Robolectric.buildActivity(AnimMakerActivity.class, next).setup().get();
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(maker, "diy_maker");
        makeDiySticker(maker);
        assertNotNull("no sticker saved", awaitFile(maker.getFilesDir(), "sticker_diy_", Duration.ofSeconds(10)));
    }

    /**
     * Kit center gallery tab, camera cell: the photo the camera returns goes through the uCrop stand-in (square crop with
     * android.graphics) into the DIY maker. The test starts where the cell's click lands (openCamera) and plays the camera.
     */
    @Test
    public void cameraPhotoIsCroppedForTheMaker() throws Exception {
        KitCenterActivity kit = openKitCenter();
        shadowOf(kit.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Screens.clickCompose(kit.getWindow().getDecorView(), "Gallery");
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(kit, "kit_gallery_tab");
        KitMainCenterGalleryFragment gallery = null;
        for (Fragment f : kit.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof KitMainCenterGalleryFragment) gallery = (KitMainCenterGalleryFragment) c;
        gallery.openCamera();
        ShadowActivity.IntentForResult camera = shadowOf(kit).getNextStartedActivityForResult();
        try (OutputStream out = kit.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            BitmapFactory.decodeFile(testPhoto(kit, 400, 200).getPath()).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(kit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Screens.idle(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult crop = shadowOf(kit).getNextStartedActivityForResult();
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(ucrop, "ucrop");
        ((ViewGroup) ((ViewGroup) ucrop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(kit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(ucrop).getResultIntent());
        Intent maker = Screens.awaitStarted(kit, Duration.ofSeconds(5));
        assertEquals(AnimMakerActivity.class.getName(), maker.getComponent().getClassName());
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(maker.getStringExtra("uri")).getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    /**
     * A GIF or WebP frame is cropped as the crop screen showed it turned: a 200x100 frame, red on its left half and
     * turned by 90 degrees, has that half on top, so the top square of the turned image comes out all red.
     */
    @Test
    public void turnedFrameIsCroppedWhereTheScreenShowedIt() {
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, red);
        String out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.png").getPath();
        Bitmap crop = new crop.FrameCropper(frame, "", out, new ImageState(new RectF(0, 0, 100, 100), new RectF(0, 0, 100, 200), 1f, 90f),
                new CropParameters(0, 0, Bitmap.CompressFormat.PNG, 100, "", out, null)).crop();
        for (int[] p : new int[][]{{10, 10}, {90, 10}, {10, 90}, {90, 90}}) assertEquals(Color.RED, crop.getPixel(p[0], p[1]));
    }

    /**
     * Mask editor from the kit center: the chooser shows the user's sticker, the editor masks it and saves a webp; its
     * banner meb1 is no longer asked for once the editor is left.
     */
    @Test
    public void maskEditorSavesMaskedSticker() throws Exception {
        JSONObject pos = new JSONObject(FirebaseRemoteConfig.getInstance().getString("ad_pos_conf"));
        Screens.remote("ad_pos_conf", pos.put("meb1", new JSONArray().put(new JSONObject().put("id", "A:B_SB:unit-meb1").put("preload", false))).toString());
        KitCenterActivity kit = openKitCenter();
        File mine = testPhoto(kit, 512, 512);
        File own = new File(kit.getFilesDir(), "sticker_diy_test.webp");
        BitmapFactory.decodeFile(mine.getPath()).compress(Bitmap.CompressFormat.WEBP, 100, new FileOutputStream(own));
        LocalStickerHelper.updateLocalStickerKey(own.getName(), true, false);
        Screens.clickCompose(kit.getWindow().getDecorView(), "Mask");
        StickerGalleryActivity chooser = Robolectric.buildActivity(StickerGalleryActivity.class,
                Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        Screens.idle(Duration.ofSeconds(2));
        Screens.tap(((ViewGroup) chooser.findViewById(R.id.tab_indicator)).getChildAt(0));
        Screens.idle(Duration.ofSeconds(1));
        Screens.await(() -> ((ViewGroup) chooser.findViewById(R.id.preset_images)).getChildCount() > 0); // my stickers are read on a worker thread
        View item = ((ViewGroup) chooser.findViewById(R.id.preset_images)).getChildAt(0);
        Screens.save(chooser, "mask_chooser");
        Screens.tap(((ViewGroup) item).getChildAt(0));
        Screens.tap(chooser.findViewById(R.id.next_button));
        Intent next = Screens.awaitStarted(chooser, Duration.ofSeconds(10));
        assertNotNull("the chooser opened no editor", next);
        ActivityController<StickerEditorActivity> controller = Robolectric.buildActivity(StickerEditorActivity.class, next).setup();
        StickerEditorActivity editor = controller.get();
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(editor, "mask_editor");
        // Back (after closing the text panel) asks before leaving; Cancel keeps the editor.
        for (int i = 0; i < 2 && !(ShadowDialog.getLatestDialog() instanceof MessageDialog); i++) {
            editor.onBackPressed();
            Screens.idle(Duration.ofSeconds(1));
        }
        Dialog exit = ShadowDialog.getLatestDialog();
        Screens.save(editor, exit, "mask_editor_exit");
        Screens.tap(exit.findViewById(R.id.G));
        Screens.idle(Duration.ofSeconds(1));
        assertFalse(exit.isShowing());
        assertFalse(editor.isFinishing());
        Screens.tap(editor.findViewById(R.id.action_finish));
        assertNotNull("no mask sticker saved", awaitFile(editor.getFilesDir(), "sticker_mask_", Duration.ofSeconds(10)));
        // The banner meb1 (no fill) is asked for again every 2 s while the editor is open, and no more once it is left.
        assertTrue("the editor asked for no banner", Screens.await(() -> bannerRequests() > 0));
        controller.pause().stop().destroy();
        Screens.idle(Duration.ofMillis(500));
        long asked = bannerRequests();
        for (int i = 0; i < 80; i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("the banner of the editor left is still asked for", asked, bannerRequests());
    }

    private static long bannerRequests() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.equals("banner unit-meb1: no fill (stand-in SDK)")).count();
    }

    /**
     * Sticker gallery, Gallery tab: its Select shows until the tab's first scan of the pictures ends, and a quick tap on
     * it puts the pictures listed then in pick mode; picking the last picture and two more enables Next.
     */
    @Test
    public void galleryTabPicksTheLastPicture() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        File photo = testPhoto(home.get(), 64, 64);
        File pictures = new File(ImagePickerFragment.picturesDir);
        pictures.mkdirs();
        for (int i = 0; i < 3; i++) {
            java.nio.file.Files.copy(photo.toPath(), new File(pictures, "photo_" + i + ".png").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        StickerGalleryActivity.start(home.get());
        StickerGalleryActivity gallery = Robolectric.buildActivity(StickerGalleryActivity.class,
                Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup().get();
        Screens.idle(Duration.ofSeconds(2));
        Fragment tab = null;
        for (Fragment f : gallery.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof ImagePickerFragment && "Gallery".equals(((ImagePickerFragment) c).getPortal())) tab = c;
        View page = tab.requireView();
        // The tab's click runs at once: a tap's click is posted, and the idle that runs it can also run the tab's scan
        // result, which hides Select.
        ((TabLayout) gallery.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        Screens.tap(Screens.findText(page, gallery.getString(R.string.image_picker_select)));
        RecyclerView grid = page.findViewById(R.id.photo_grid);
        String next = gallery.getString(R.string.next);
        Screens.await(() -> grid.findViewHolderForAdapterPosition(3) != null && Screens.findText(page, next) != null); // header row, then the pictures
        for (int position : new int[] {3, 1, 2}) { // the last picture first
            Screens.tap(grid.findViewHolderForAdapterPosition(position).itemView);
            Screens.idle(Duration.ofMillis(500));
        }
        Screens.save(gallery, "gallery_picked");
        assertTrue("three picked pictures do not enable Next", Screens.findText(page, next).isClickable());
    }

    /**
     * Sticker gallery, Gallery tab with its folder list open: going to the Library tab and back rescans the pictures off
     * the UI thread, and the shown folder list changes only when the result is applied on the UI thread. The user then
     * leaves the gallery before that result arrives: it does not crash the app.
     */
    @Test
    public void galleryRescanLeavesShownFolderListAlone() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        File album = new File(ImagePickerFragment.picturesDir, "album");
        album.mkdirs();
        java.nio.file.Files.copy(testPhoto(home.get(), 64, 64).toPath(), new File(album, "photo.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        StickerGalleryActivity.start(home.get());
        ActivityController<StickerGalleryActivity> controller = Robolectric.buildActivity(StickerGalleryActivity.class,
                Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup();
        StickerGalleryActivity gallery = controller.get();
        Screens.idle(Duration.ofSeconds(2));
        TabLayout tabs = gallery.findViewById(R.id.tabs);
        tabs.getTabAt(1).view.performClick();
        View page = galleryTab(gallery).requireView();
        RecyclerView folders = (RecyclerView) ((ViewGroup) page.findViewById(R.id.photo_grid).getParent()).getChildAt(1); // the grid's header holds a folder_list too
        assertTrue("no folders listed", Screens.await(() -> folders.getAdapter().getItemCount() > 1)); // All images, album
        Screens.tap(page.findViewById(R.id.title));
        Screens.idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, folders.getVisibility());
        int shown = folders.getAdapter().getItemCount();
        tabs.getTabAt(0).view.performClick();
        tabs.getTabAt(1).view.performClick(); // the tab resumes and rescans
        Thread.sleep(1000); // the scan ends off the UI thread; its result waits for the UI thread
        assertEquals("the rescan changed the shown folder list off the UI thread", shown, folders.getAdapter().getItemCount());
        controller.pause().stop().destroy(); // the user leaves the gallery
        Screens.idle(Duration.ofSeconds(1)); // the result reaches the tab the user left, which must not throw
    }

    /** The sticker gallery's Gallery tab. */
    private static ImagePickerFragment galleryTab(StickerGalleryActivity gallery) {
        for (Fragment f : gallery.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof ImagePickerFragment && "Gallery".equals(((ImagePickerFragment) c).getPortal())) return (ImagePickerFragment) c;
        return null;
    }

    /** A photo the tests pick: a red square on white, saved as PNG in the cache dir. */
    private static File testPhoto(Context context, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        new Canvas(bitmap).drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, new Paint() {{ setColor(Color.RED); }});
        File file = new File(context.getCacheDir(), "photo_" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Emotion editor from the kit center (templates from the replacement server): closing the template dialog gives a
     * random template and captions; tapping the "sad" picture saves it with its caption as an emotion sticker. Fresco
     * cannot deliver pictures in the JVM (no native imagepipeline), so the test reports the picture as shown.
     */
    @Test
    public void emotionEditorSavesCaptionedSticker() throws Exception {
        Screens.useServer();
        KitCenterActivity kit = openKitCenter();
        Screens.clickCompose(kit.getWindow().getDecorView(), "Emotion");
        EmotionEditorActivity emotion = Robolectric.buildActivity(EmotionEditorActivity.class, Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        EmotionEditorFragment editor = (EmotionEditorFragment) emotion.getSupportFragmentManager().getFragments().get(0);
        Screens.await(() -> editor.getChildFragmentManager().findFragmentByTag("emotion_dialog") != null);
        DialogFragment templates = (DialogFragment) editor.getChildFragmentManager().findFragmentByTag("emotion_dialog");
        Screens.await(() -> ((ViewGroup) templates.requireView().findViewById(R.id.list_x07af)).getChildCount() > 1);
        Screens.save(templates.requireActivity(), templates.getDialog(), "emotion_dialog");
        Screens.tap(templates.requireView().findViewById(R.id.icon_view_x0105));
        StyleEditText caption = emotion.findViewById(R.id.text1);
        Screens.await(() -> !caption.getText().isEmpty());
        SimpleDraweeView picture = emotion.findViewById(R.id.preview1);
        new MemeImageListener(picture, Uri.parse("asset:///emotion/sad.png"), 0, editor).onFinalImageSet("sad", null, null);
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(emotion, "emotion_editor");
        Screens.tap(picture);
        File sticker = awaitFile(emotion.getFilesDir(), "sticker_emotion_", Duration.ofSeconds(5));
        assertNotNull("no emotion sticker saved", sticker);
        Screens.await(() -> PreferenceStore.getInstance().getString("emotion_info_" + sticker.getName()) != null); // written after the file
        String info = PreferenceStore.getInstance().getString("emotion_info_" + sticker.getName());
        assertTrue(info, info.contains("\"emotion\":\"sad\""));
    }

    /**
     * Meme templates from the kit center (the replacement server's still WebP templates): the typed text is drawn on
     * each template, and a tap on one merges it with the text into a sticker (an animated WebP that passes the sticker
     * checks) and opens it in the sticker detail. Fresco's native WebP reader is played by Maker2JobsTest's shadows. A
     * template that is not WebP (s5, set to a PNG here) gets the text drawn on a copy of the image Glide hands
     * out: tapped twice with the same text, it makes the same sticker twice.
     */
    @Test
    @Config(shadows = {Maker2JobsTest.ShadowWebPImage.class, Maker2JobsTest.ShadowWebPFrame.class}, instrumentedPackages = "com.facebook.animated.webp")
    public void memeFromTemplateIsSavedAsSticker() throws Exception {
        String base = Screens.useServer();
        putStickerFile(base, "s5", "p1.png");
        KitCenterActivity kit = openKitCenter();
        Screens.clickCompose(kit.getWindow().getDecorView(), "MEME");
        MEMEActivity meme = Robolectric.buildActivity(MEMEActivity.class, Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        RecyclerView list = meme.findViewById(R.id.list);
        Screens.await(() -> list.getChildCount() > 0);
        putStickerFile(base, "s5", "s5.webp"); // listed: the card keeps the PNG's address
        assertTrue("no meme templates listed", list.getChildCount() > 0);
        assertTrue(server.StickerServer.instance().requests().stream().anyMatch(r -> r.contains("/stickerStyles/tabs/templateStickers")));
        ((EditText) meme.findViewById(R.id.input)).setText("so funny");
        View card = memeCard(list, false);
        android.widget.ImageView text = (android.widget.ImageView) ((ViewGroup) card).getChildAt(1);
        Screens.await(() -> text.isShown() && text.getDrawable() != null); // the text is drawn after the 500 ms debounce
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(meme, "meme_list");
        Screens.tap(card);
        File dir = new File(meme.getFilesDir(), "MEMETool");
        File sticker = awaitFile(dir, "sticker_", Duration.ofSeconds(20));
        assertNotNull("no meme sticker saved", sticker);
        Intent detail = Screens.awaitStarted(meme, Duration.ofSeconds(10));
        assertNotNull("the meme opened nothing", detail);
        assertEquals(sticker.getName(), new File(((com.bratelio.sticker.pojo.MixSticker) detail.getSerializableExtra("mixToolSticker")).getPath()).getName());
        byte[] webp = java.nio.file.Files.readAllBytes(sticker.toPath());
        com.bratelio.sticker.utils.WebpUtils.verifyAnimWebp(webp);
        Bitmap made = BitmapFactory.decodeByteArray(webp, 0, webp.length);
        assertEquals(512, made.getWidth());
        boolean drawn = false; // the white text with its black stroke lies over the template's lower part
        for (int y = 330; y < 490 && !drawn; y++) for (int x = 40; x < 472 && !drawn; x++) { int c = made.getPixel(x, y); drawn = Color.alpha(c) > 235 && Color.red(c) > 235 && Color.green(c) > 235 && Color.blue(c) > 235; }
        assertTrue("the text is not on the meme", drawn);
        assertTrue(sticker.delete());
        byte[][] fromPng = new byte[2][];
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1000); // a card takes one click a second (on the wall clock)
            Screens.tap(memeCard(list, true));
            File png = awaitFile(dir, "sticker_", Duration.ofSeconds(20));
            assertNotNull("tap " + (i + 1) + " on the PNG template saved no meme sticker", png);
            assertNotNull(Screens.awaitStarted(meme, Duration.ofSeconds(10)));
            fromPng[i] = java.nio.file.Files.readAllBytes(png.toPath());
            assertTrue(png.delete());
        }
        assertTrue("the second meme has the first one's text drawn under it", java.util.Arrays.equals(fromPng[0], fromPng[1]));
    }

    /** The meme list's card whose template is (png) or is not (!png) s5, the one set to a PNG; the list is shuffled. */
    private static View memeCard(RecyclerView list, boolean png) {
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int id : new int[]{R.id.container, R.id.container2}) {
                View box = list.getChildAt(row).findViewById(id);
                if (box.getTag() instanceof MemeItem && ((MemeItem) box.getTag()).getOnlineSticker().getId().equals("s5") == png) return ((ViewGroup) box).getChildAt(0);
            }
        }
        return null;
    }

    private static void putStickerFile(String base, String id, String file) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "/v1/r/s/stickers/" + id).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"file\":\"" + file + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Animated text (Obtenia) from the kit center: a style opens its maker, whose web page is the style's template filled
     * with the typed text. The JVM has no web engine, so the test reports the page as loaded and stops before recording.
     */
    @Test
    public void obteniaFillsStyleWithTypedText() throws Exception {
        KitCenterActivity kit = openKitCenter();
        Screens.clickCompose(kit.getWindow().getDecorView(), "Obtenia");
        ObteniaListActivity styles = Robolectric.buildActivity(ObteniaListActivity.class, Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        RecyclerView grid = styles.findViewById(R.id.recycler_view);
        Screens.await(() -> grid.getChildCount() > 0);
        Screens.save(styles, "obtenia_list");
        Screens.tap(grid.getChildAt(0));
        ObteniaMakerActivity maker = Robolectric.buildActivity(ObteniaMakerActivity.class, Screens.awaitStarted(styles, Duration.ofSeconds(5))).setup().get();
        WebView page = maker.findViewById(R.id.anim_webview);
        Screens.await(() -> loadedData(page) != null);
        ((EditText) maker.findViewById(R.id.input_text)).setText("hi there");
        Screens.await(() -> String.valueOf(loadedData(page)).contains("hi there"));
        Screens.save(maker, "obtenia_maker");
        assertTrue("the style page does not show the text", String.valueOf(loadedData(page)).contains("hi there"));
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/anim_text/");
        assertTrue(((CustomObteniaView) maker.findViewById(R.id.anim_text_view)).isPageLoaded());
    }

    private static String loadedData(WebView page) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /**
     * Mix-emoji maker from the app's "make" link (action=mixemoji): its web view loads the bundled emojimaker page; the
     * page's Done (its bridge call "openPage" with the canvas picture, played here as the JVM runs no JavaScript) saves a
     * webp sticker and opens the save screen.
     */
    @Test
    public void mixEmojiPageSavesItsPicture() throws Exception {
        MixEmojiMakerActivity mix = openMixEmojiMaker();
        WebView page = Screens.firstView(mix.getWindow().getDecorView(), WebView.class);
        Screens.save(mix, "mix_emoji");
        assertEquals("file:///android_asset/emojimaker/index.html", shadowOf(page).getLastLoadedUrl());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(testPhoto(mix, 128, 128).getPath()).compress(Bitmap.CompressFormat.WEBP, 100, picture);
        openPage(page, "{\"page\":\"publish\",\"portal\":\"MixEmoji\",\"data\":{\"image\":\"data:image/webp;base64,"
                + Base64.encodeToString(picture.toByteArray(), Base64.NO_WRAP) + "\"}}");
        assertNotNull("no mix-emoji sticker saved", awaitFile(mix.getFilesDir(), "sticker_mixemoji_", Duration.ofSeconds(5)));
        assertEquals(EditorSaveActivity.class.getName(), Screens.awaitStarted(mix, Duration.ofSeconds(5)).getComponent().getClassName());
    }

    /**
     * The mix-emoji page's "openPage" with a web address holding a space (not a valid URI) opens it as any web link not
     * marked outer_open: in the app's page for web links (the mix-emoji maker).
     */
    @Test
    public void mixEmojiPageOpensWebLinkWithSpace() throws Exception {
        MixEmojiMakerActivity mix = openMixEmojiMaker();
        WebView page = Screens.firstView(mix.getWindow().getDecorView(), WebView.class);
        String address = "https://example.com/my stickers";
        openPage(page, "{\"page\":\"" + address + "\",\"portal\":\"x\"}");
        Intent opened = Screens.awaitStarted(mix, Duration.ofSeconds(5));
        assertNotNull("the link opened nothing", opened);
        assertEquals(MixEmojiMakerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(address, opened.getStringExtra("page"));
    }

    /** The mix-emoji maker as the app's "make" link (action=mixemoji) opens it from the home. */
    private static MixEmojiMakerActivity openMixEmojiMaker() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        Intent link = new Intent(home.get(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://" + home.get().getPackageName() + "/m/make?action=mixemoji"));
        home.pause().newIntent(link).resume();
        Intent next = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        if (!next.getComponent().getClassName().equals(MixEmojiMakerActivity.class.getName())) next = shadowOf(home.get()).getNextStartedActivity();
        MixEmojiMakerActivity mix = Robolectric.buildActivity(MixEmojiMakerActivity.class, next).setup().get();
        Screens.idle(Duration.ofSeconds(1));
        return mix;
    }

    /** The page's bridge call "openPage" with data (the JVM runs no JavaScript, so the test plays the page's side). */
    private static void openPage(WebView page, String data) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "openPage", data, "");
    }

    /** Save result + save to pack: the DIY maker's sticker goes from its save screen into a new pack the user names. */
    @Test
    public void saveResultToNewPack() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        Screens.callProviderAsApp();
        Uri photo = Uri.fromFile(testPhoto(home.get(), 200, 200));
        ToolsMakerProcess.create().addFlags(2).openPath(home.get(), null, photo.toString(), "pe", "PE", null);
        AnimMakerActivity maker = Robolectric.buildActivity(AnimMakerActivity.class,
                Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup().get();
        makeDiySticker(maker);
        EditorSaveActivity result = Robolectric.buildActivity(EditorSaveActivity.class,
                Screens.awaitStarted(maker, Duration.ofSeconds(10))).setup().get();
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(result, "editor_save");
        Screens.findText(result.getWindow().getDecorView(), "Save to pack").performClick();
        SaveToPackActivity toPack = Robolectric.buildActivity(SaveToPackActivity.class,
                Screens.awaitStarted(result, Duration.ofSeconds(5))).setup().get();
        Screens.await(() -> !toPack.getSupportFragmentManager().getFragments().isEmpty());
        CreatePackSheetDialogFragment sheet = (CreatePackSheetDialogFragment) toPack.getSupportFragmentManager().getFragments().get(0);
        View panel = sheet.getDialog().getWindow().getDecorView();
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(sheet.requireActivity(), sheet.getDialog(), "save_to_pack_sheet");
        assertTrue(Screens.typeCompose(panel, "My Test Pack"));
        Screens.idle(Duration.ofMillis(500));
        assertTrue(Screens.clickCompose(panel, "Allow search"));
        Screens.idle(Duration.ofMillis(500));
        assertTrue(Screens.clickCompose(panel, sheet.getTitle()));
        Screens.await(toPack::isFinishing);
        boolean inPack = false;
        for (Object o : StickerPackLoader.getStickerPacks(toPack)) {
            StickerPack pack = (StickerPack) o;
            if (pack.getName().equals("My Test Pack")) for (Sticker s : pack.getStickers()) inPack |= s.getImageFileName().startsWith("sticker_diy_");
        }
        assertTrue("the sticker is not in the new pack", inPack);
    }

    @After
    public void restoreConfig() {
        Screens.restoreRemote();
    }

    /**
     * Emoji maker (avatar editor in emoji mode): a kit config naming "Emoji" shows its tool; the editor loads the
     * template's gzip+base64 editor data from the avatar API and draws its first part, Done saves the picture as a webp
     * in filesDir, and the publish screen's "Add to WhatsApp" puts it into the sticker box pack.
     */
    @Test
    public void emojiMakerFromKitCenterMakesPackSticker() throws Exception {
        Screens.remote("kit_center_content_config", "{\"tabs\":[\"Template\",\"Emoji\"],\"headers\":[\"Emoji\",\"Text\"]}");
        Screens.useServer();
        KitCenterActivity kit = openKitCenter();
        assertTrue("no Emoji tool", Screens.clickCompose(kit.getWindow().getDecorView(), "Emoji"));
        AvatarEditorActivity editor = Robolectric.buildActivity(AvatarEditorActivity.class, Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        Screens.await(() -> editor.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(editor, "emoji_editor");
        Screens.tap(editor.findViewById(R.id.done_button));
        Intent publish = Screens.awaitStarted(editor, Duration.ofSeconds(10));
        assertEquals(AvatarPublishActivity.class.getName(), publish.getComponent().getClassName());
        File picture = new File(((Uri) publish.getParcelableExtra("result_uri")).getPath());
        assertTrue(picture.getName().endsWith(".webp") && picture.getParentFile().equals(editor.getFilesDir()));
        Bitmap made = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(512, made.getWidth());
        assertTrue("the template's face is not drawn", Color.alpha(made.getPixel(256, 256)) > 0);

        Screens.callProviderAsApp();
        PackageInfo wa = new PackageInfo();  // with WhatsApp on the phone, the publish screen offers "Add to WhatsApp"
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        shadowOf(kit.getPackageManager()).installPackage(wa);
        AvatarPublishActivity result = Robolectric.buildActivity(AvatarPublishActivity.class, publish).setup().get();
        View add = result.findViewById(R.id.add_to_whatsapp);
        Screens.await(add::isShown);
        Screens.save(result, "avatar_publish_wa");
        Screens.tap(add);
        BooleanSupplier inBox = () -> {
            StickerPack box = PackBoxHelper.getBoxPack(false);
            if (box != null) for (Sticker st : box.getStickers()) if (st.getImageFileName().equals(picture.getName())) return true;
            return false;
        };
        Screens.await(inBox);
        assertTrue("the emoji is not in the sticker box pack", inBox.getAsBoolean());
    }

    /**
     * Avatar emoji kits: the kit center's "Emoji" tab (kit config) lists the avatar's kits from the server; a tap on a
     * kit opens the emoji maker on its template.
     */
    @Test
    public void emojiTabListsAvatarKitsAndOpensOne() throws Exception {
        Screens.remote("kit_center_content_config", "{\"tabs\":[\"Emoji\",\"Template\"]}");
        Screens.useServer();
        KitCenterActivity kit = openKitCenter();
        RecyclerView kits = kit.findViewById(R.id.list_view);
        Screens.await(() -> kits.getChildCount() == 2);
        assertEquals("the avatar's two kits", 2, kits.getAdapter().getItemCount());
        Screens.save(kit, "kit_emoji_tab");
        Screens.tap(kits.getChildAt(0));
        Intent open = Screens.awaitStarted(kit, Duration.ofSeconds(5));
        assertEquals(AvatarEditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Ojn8eacE", open.getStringExtra("templateId"));
    }

    /** Avatar editor from Settings: Done and the publish screen's Save put the drawn avatar into the gallery's folder. */
    @Test
    public void avatarEditorFromSettingsSavesToGallery() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(home.get(), SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.notificationItem).performClick();
        AvatarEditorActivity editor = Robolectric.buildActivity(AvatarEditorActivity.class, Screens.awaitStarted(settings, Duration.ofSeconds(5))).setup().get();
        Screens.await(() -> editor.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(editor, "avatar_editor_showcase");
        Screens.tap(editor.findViewById(R.id.showcase)); // the first open shows a showcase; a touch hides it
        Screens.idle(Duration.ofMillis(500));
        Screens.save(editor, "avatar_editor");
        Screens.tap(editor.findViewById(R.id.done_button));
        AvatarPublishActivity publish = Robolectric.buildActivity(AvatarPublishActivity.class, Screens.awaitStarted(editor, Duration.ofSeconds(10))).setup().get();
        View save = publish.findViewById(R.id.save_button);
        Screens.await(save::isShown);
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(publish, "avatar_publish");
        Screens.tap(save);
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                publish.getString(R.string.gallery_folder_name).replaceAll("\\s", ""));
        File saved = awaitFile(gallery, "avatar_", Duration.ofSeconds(10));
        assertNotNull("no avatar in the gallery", saved);
        Screens.await(() -> new java.util.ArrayList<>(shadowOf(publish.getApplication()).getBroadcastIntents()).stream().anyMatch(i -> Uri.fromFile(saved).equals(i.getData()))); // copied whole: its media scan follows the copy
        assertTrue("the avatar is blank", Color.alpha(BitmapFactory.decodeFile(saved.getPath()).getPixel(256, 256)) > 0);
    }

    /**
     * Guide overlay (ui.spotlight) on the sticker detail: with the remote guide config on, the download button is
     * spotlighted when the detail opens; tapping the spot closes the guide and presses the button.
     */
    @Test
    public void stickerDetailGuideSpotlightsTheDownloadButton() throws Exception {
        Screens.remote("gesture_guide_config", "{\"sd_click_here_guide\":1}");
        Screens.useServer();
        StickerDetailStyle1Activity detail = Robolectric.buildActivity(StickerDetailStyle1Activity.class, openLink("/s/s1")).setup().get();
        ViewGroup decor = (ViewGroup) detail.getWindow().getDecorView();
        Screens.await(() -> decor.findViewWithTag("overlay_guide_add_wa") != null);
        View spot = decor.findViewWithTag("overlay_guide_add_wa");
        assertNotNull("no download guide", spot);
        StickerDetailFragment2 page = (StickerDetailFragment2) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page.isPageLoaded());
        ShadowLog.clear();
        spot.performClick();
        Screens.idle(Duration.ofSeconds(1));
        assertNull("the guide stayed", decor.findViewWithTag("overlay_guide_add_wa"));
        assertFalse(page.isPageLoaded());
        assertTrue("the button was not pressed", ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=StickerDetail_Download_Click")));
    }

    /** Taps the DIY maker's done button once its picture has loaded. */
    private static void makeDiySticker(AnimMakerActivity maker) throws InterruptedException {
        View done = ((ViewGroup) ((ViewGroup) maker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        Screens.await(done::isEnabled);
        done.performClick();
    }


    /** Waits for a file whose name starts with prefix to appear in dir (the makers save on a worker thread). */
    private static File awaitFile(File dir, String prefix, Duration limit) throws InterruptedException {
        long end = System.nanoTime() + limit.toNanos();
        while (System.nanoTime() < end) {
            Screens.idle(Duration.ofMillis(100));
            File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
            if (files != null && files.length > 0 && files[0].length() > 0) {
                Thread.sleep(200);
                Screens.idle(Duration.ofMillis(100));
                return files[0];
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static KitCenterActivity openKitCenter() throws Exception {
        Intent next = openLink("/m/make");
        assertNotNull("the make link opened nothing", next);
        return Robolectric.buildActivity(KitCenterActivity.class, next).setup().get();
    }

    /** The screen a fresh home opens for one of the app's links (the "deep_link" extra, as ContentOpener hands it). */
    private static Intent openLink(String path) throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        Intent link = new Intent(home.get(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://" + home.get().getPackageName() + path));
        home.pause().newIntent(link).resume();
        return Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
    }
}
