package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.maker.anim.AnimMakerActivity;
import com.bratelio.sticker.moudle.maker.anim.crop.FreeHandCroppingActivity;
import com.bratelio.sticker.moudle.maker.kit.KitCenterActivity;
import com.bratelio.sticker.moudle.maker.kit.KitMainCenterGalleryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

/**
 * The simple maker (free-hand / AI crop): a camera photo from the kit center's gallery tab (remote flag
 * ngallery_simple_maker_enable=1) opens the crop screen; its cut-out, outlined, goes on to the DIY maker, which saves
 * the sticker. The photo: a red square on white, off centre, so only a cut-out fills the sticker's middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CropJobsTest.ShadowMedia.class)
public class CropJobsTest {

    @After
    public void restoreConfig() {
        Screens.restoreRemote();
    }

    /** AI crop (ngallery_ai_crop_enable): the segmenter finds the square as it loads and the result sheet opens. */
    @Test
    public void aiCropCutsTheSubjectOutOfACameraPhoto() throws Exception {
        FreeHandCroppingActivity crop = cropScreen("ngallery_ai_crop_enable", "true");
        assertCutOut(makeSticker(crop));
    }

    /** AI crop by tap, with no remote limit (unlimited): the segmenter cuts the square out and the result sheet opens. */
    @Test
    public void aiCropTappedCutsTheSubjectOut() throws Exception {
        FreeHandCroppingActivity crop = cropScreen();
        Screens.tap(crop.findViewById(R.id.ai_crop_button));
        assertCutOut(makeSticker(crop));
    }

    /** Free-hand: the lasso drawn around the square cuts it out. */
    @Test
    public void lassoCutsTheSquareOutOfACameraPhoto() throws Exception {
        FreeHandCroppingActivity crop = cropScreen();
        Screens.tap(crop.findViewById(R.id.lasso_button));
        Screens.idle(Duration.ofMillis(500));
        assertTrue("not in lasso mode", crop.findViewById(R.id.lasso_button).isSelected());
        Screens.save(crop, "freehand_crop");
        // The photo (400x200) is fitted into the lasso view and centred; the square's centre is at (90, 100) of it.
        View lasso = crop.findViewById(R.id.lasso_draw_view);
        float s = Math.min(lasso.getWidth() / 400f, lasso.getHeight() / 200f);
        float cx = (lasso.getWidth() - 400 * s) / 2 + 90 * s, cy = (lasso.getHeight() - 200 * s) / 2 + 100 * s, r = 75 * s;
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + r, cy, 0);
        for (int a = 1; a <= 40; a++) move.addBatch(a, (float) (cx + r * Math.cos(a * Math.PI / 20)), (float) (cy + r * Math.sin(a * Math.PI / 20)), 1, 1, 0);
        lasso.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
        lasso.dispatchTouchEvent(move);
        lasso.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, cx + r, cy, 0));
        assertCutOut(makeSticker(crop));
    }

    /**
     * A camera that returns without saving its photo (its file stays empty): the crop screen cannot read it, says so and
     * closes, instead of crashing.
     */
    @Test
    public void unreadableCameraPhotoClosesTheCropScreen() throws Exception {
        Intent next = takePhoto(false);
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // where a coroutine's uncaught failure on the main thread goes (the app's crash)
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            FreeHandCroppingActivity crop = Robolectric.buildActivity(FreeHandCroppingActivity.class, next).setup().get();
            Screens.await(() -> crop.isFinishing() || crash[0] != null);
            if (crash[0] != null) throw new AssertionError("the crop screen crashed", crash[0]);
            assertTrue("the crop screen stayed open", crop.isFinishing());
            assertTrue("no error toast", ShadowToast.showedToast("Oops,something wrong"));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
    }

    /** From the start: kit center, gallery tab, camera; the camera returns the test's photo. */
    private static FreeHandCroppingActivity cropScreen(String... remote) throws Exception {
        FreeHandCroppingActivity crop = Robolectric.buildActivity(FreeHandCroppingActivity.class, takePhoto(true, remote)).setup().get();
        for (int i = 0; i < 200 && crop.findViewById(R.id.lasso_button) == null; i++, Thread.sleep(30)) Screens.idle(Duration.ofMillis(100));
        return crop;
    }

    /**
     * Kit center, gallery tab, camera; the camera saves the test's photo (when saved; else it returns leaving the photo's
     * file empty). The intent of the crop screen its result starts.
     */
    private static Intent takePhoto(boolean saved, String... remote) throws Exception {
        Screens.remote("ngallery_simple_maker_enable", "1");
        Screens.remote(remote);
        // Robolectric gives each test its own files dir; FileProvider keeps the first one it saw.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ActivityController<MainActivity> home = Screens.startHome();
        home.pause().newIntent(new Intent(home.get(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://" + home.get().getPackageName() + "/m/make"))).resume();
        KitCenterActivity kit = Robolectric.buildActivity(KitCenterActivity.class, Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup().get();
        shadowOf(kit.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        for (Fragment f : kit.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof KitMainCenterGalleryFragment) ((KitMainCenterGalleryFragment) c).openCamera();
        ShadowActivity.IntentForResult camera = shadowOf(kit).getNextStartedActivityForResult();
        if (saved) {
            Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.WHITE);
            new Canvas(photo).drawRect(40, 50, 140, 150, new Paint() {{ setColor(Color.RED); }});
            try (OutputStream out = kit.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(kit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent next = Screens.awaitStarted(kit, Duration.ofSeconds(5));
        assertEquals(FreeHandCroppingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The result sheet's OK goes on to the DIY maker, whose Done saves sticker_diy_*.webp in filesDir. */
    private static Bitmap makeSticker(FreeHandCroppingActivity crop) throws Exception {
        Button ok = null;
        for (int i = 0; i < 200 && ok == null; i++, Thread.sleep(30)) {
            Screens.idle(Duration.ofMillis(100));
            ok = find(crop.getSupportFragmentManager(), Button.class);
        }
        assertNotNull("no crop result sheet", ok);
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(crop, sheet(crop.getSupportFragmentManager()).getDialog(), "crop_result_sheet");
        Screens.tap(ok);
        Intent make = Screens.awaitStarted(crop, Duration.ofSeconds(5));
        assertEquals(AnimMakerActivity.class.getName(), make.getComponent().getClassName());
        AnimMakerActivity maker = Robolectric.buildActivity(AnimMakerActivity.class, make).setup().get();
        View done = ((ViewGroup) ((ViewGroup) maker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        File[] saved = {};
        for (int i = 0; i < 200 && saved.length == 0; i++, Thread.sleep(30)) {
            Screens.idle(Duration.ofMillis(100));
            if (i % 20 == 0 && done.isEnabled()) done.performClick();
            saved = maker.getFilesDir().listFiles((d, n) -> n.startsWith("sticker_diy_"));
        }
        assertEquals("no sticker saved", 1, saved.length);
        Screens.await(maker::isFinishing); // the file is whole: the maker finishes after writing it on Dispatchers.IO
        Screens.idle(Duration.ofMillis(500));
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    /** The square fills the sticker's middle (the whole photo would leave it white), its corners are clear. */
    private static void assertCutOut(Bitmap sticker) {
        assertEquals(512, sticker.getWidth());
        assertEquals(Color.RED, sticker.getPixel(256, 256));
        assertEquals("the cut-out does not fill the sticker", 255, Color.alpha(sticker.getPixel(256, 80)));
        assertEquals("the corner is not cut away", 0, Color.alpha(sticker.getPixel(1, 1)));
    }

    /** The crop result sheet (a dialog fragment under the crop screen's fragments). */
    private static androidx.fragment.app.DialogFragment sheet(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) return (androidx.fragment.app.DialogFragment) f;
            androidx.fragment.app.DialogFragment d = sheet(f.getChildFragmentManager());
            if (d != null) return d;
        }
        return null;
    }

    private static <T extends View> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T v = f.getView() == null ? null : find(f.getView(), type);
            if (v == null) v = find(f.getChildFragmentManager(), type);
            if (v != null) return v;
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Robolectric's MediaStore.Images.Media.getBitmap answers a blank 100x100 bitmap; the platform decodes the image. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
