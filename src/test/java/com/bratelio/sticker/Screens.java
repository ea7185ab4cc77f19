package com.bratelio.sticker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import app.storage.PreferenceStore;

import com.bratelio.sticker.moudle.flash.FlashActivity;
import com.bratelio.sticker.moudle.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Test helpers: start the app as a user does (launcher to home), point it at the replacement server, run the main
 * looper until an activity starts another, and save a screen as a PNG.
 */
public final class Screens {
    private static ActivityController<MainActivity> lastHome;

    private Screens() {
    }

    /** Launches FlashActivity as the launcher does and returns the home screen it opens (the last one is closed). */
    public static ActivityController<MainActivity> startHome() throws InterruptedException {
        closeHome();
        // A thread left by the test before can reach the sticker provider between tests, while Robolectric holds no
        // application: the provider it leaves has no context (its queries throw). It is attached here, on the main thread.
        android.content.ContentProvider provider = org.robolectric.shadows.ShadowContentResolver.getProvider(android.net.Uri.parse("content://" + STICKER_PROVIDER));
        if (provider.getContext() == null) provider.attachInfo(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(STICKER_PROVIDER, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FlashActivity.class.getName());
        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, launch).setup();
        Intent next = allowPrompt(flash.get(), awaitStarted(flash.get(), Duration.ofSeconds(20)));
        if (next == null) throw new AssertionError("the splash started no activity");
        flash.pause().stop().destroy();
        lastHome = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(Duration.ofSeconds(2));
        return lastHome;
    }

    /** Closes the home screen startHome() opened: the splash starts a new home only when none is alive. */
    public static void closeHome() {
        ActivityController<MainActivity> home = lastHome;
        lastHome = null;
        if (home == null) return;
        try {
            home.pause().stop().destroy();
        } catch (IllegalStateException e) { // a home saved by an earlier test: its window's frame (asked for by the
            // drawing) went with that test's looper, so removing the window fails after onDestroy ran
            if (!e.getMessage().contains("barrier")) throw e;
        }
    }

    /** Starts the replacement server (stubs/server) and points the app's API host setting at it; returns its URL. */
    public static String useServer() {
        String base = server.StickerServer.start();
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.putBoolean("debug_mode", true);
        prefs.putString("super_api_host", base);
        prefs.putString("super_api_version", "v1");
        return base;
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public static Intent awaitStarted(Activity activity, Duration limit) throws InterruptedException {
        long end = System.nanoTime() + limit.toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    public static File save(Activity activity, String name) throws Exception {
        return save(activity, null, name);
    }

    /** Saves the activity with dialog (when not null) drawn over it where its window sits: full width at the bottom, or centred. */
    public static File save(Activity activity, android.app.Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int w = metrics.widthPixels, h = metrics.heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            top.measure(View.MeasureSpec.makeMeasureSpec(w, lp.width == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, lp.height == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            int x = (w - top.getMeasuredWidth()) / 2, y = (lp.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.BOTTOM
                    ? h - top.getMeasuredHeight() : (h - top.getMeasuredHeight()) / 2;
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.drawColor(0x66000000);
            canvas.translate(x, y);
            top.draw(canvas);
        }
        File dir = new File("target/shots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks the Compose element under root (a view tree) whose merged text or description is text; false if none. */
    public static boolean clickCompose(View root, String text) {
        if (root instanceof androidx.compose.ui.node.RootForTest) {
            return clickNode(((androidx.compose.ui.node.RootForTest) root).getSemanticsOwner().getRootSemanticsNode(), text);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (clickCompose(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean clickNode(androidx.compose.ui.semantics.SemanticsNode node, String text) {
        androidx.compose.ui.semantics.SemanticsConfiguration c = node.getConfig();
        if (c.contains(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick())
                && (String.valueOf(c.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getText(), () -> null))
                        .equals("[" + text + "]")
                    || String.valueOf(c.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getContentDescription(), () -> null))
                        .equals("[" + text + "]"))) {
            c.get(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
            return true;
        }
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) if (clickNode(child, text)) return true;
        return false;
    }

    /** The app reads its own StickerContentProvider from its own package (Robolectric leaves the caller unset). */
    public static void callProviderAsApp() {
        android.content.ContentProvider provider = org.robolectric.shadows.ShadowContentResolver.getProvider(
                android.net.Uri.parse("content://" + STICKER_PROVIDER));
        shadowOf(provider).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The app's sticker provider (the packs WhatsApp reads). */
    public static final String STICKER_PROVIDER = "com.dratetia.personal.stickercontentprovider";

    /** Waits up to 30 s of the clock (7.5 s of sleeps) for the sticker provider to list a pack named name; its id, or null. */
    public static String awaitProviderPack(android.content.ContentResolver resolver, String name) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            idle(Duration.ofMillis(200));
            try (android.database.Cursor c = resolver.query(android.net.Uri.parse("content://" + STICKER_PROVIDER + "/metadata"), null, null, null, null)) {
                while (c.moveToNext()) if (c.getString(c.getColumnIndexOrThrow("sticker_pack_name")).equals(name)) return c.getString(0);
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper (and lets worker threads run) until done holds, for up to 30 s of the clock (6 s of sleeps); whether it holds. */
    public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The first view of type under root (root included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T firstView(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T hit = firstView(((android.view.ViewGroup) root).getChildAt(i), type);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static android.widget.TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * When the activity's next step is the runtime-permission prompt (the splash asks for notifications), answers it
     * with "Allow" as a user does and returns the activity it starts after that; otherwise returns next.
     */
    public static Intent allowPrompt(Activity activity, Intent next) throws InterruptedException {
        if (next == null || !android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) return next;
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(ask.requestedPermissions);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        return awaitStarted(activity, Duration.ofSeconds(20));
    }
    /** Types text into the first Compose text field under root (a view tree); false if none. */
    public static boolean typeCompose(View root, String text) {
        if (root instanceof androidx.compose.ui.node.RootForTest) {
            return typeNode(((androidx.compose.ui.node.RootForTest) root).getSemanticsOwner().getRootSemanticsNode(), text);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (typeCompose(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean typeNode(androidx.compose.ui.semantics.SemanticsNode node, String text) {
        androidx.compose.ui.semantics.SemanticsConfiguration c = node.getConfig();
        if (c.contains(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getSetText())) {
            c.get(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getSetText()).getAction()
                    .invoke(new androidx.compose.ui.text.AnnotatedString(text, java.util.Collections.emptyList(), java.util.Collections.emptyList()));
            return true;
        }
        for (androidx.compose.ui.semantics.SemanticsNode child : node.getChildren()) if (typeNode(child, text)) return true;
        return false;
    }
    /**
     * Robolectric drops queued frames between tests, while Compose's JVM-wide UI dispatchers still wait for the frame
     * they had scheduled: clear their flags so a later test's Compose screen recomposes again.
     */
    public static void resetComposeFrames() throws ReflectiveOperationException {
        Object[] dispatchers = {
                androidx.compose.ui.platform.AndroidUiDispatcher.Companion.getMain().get(kotlinx.coroutines.CoroutineDispatcher.Key),
                androidx.compose.ui.platform.AndroidUiDispatcher.Companion.getCurrentThread().get(kotlinx.coroutines.CoroutineDispatcher.Key)};
        for (Object dispatcher : dispatchers) {
            for (String flag : new String[] {"scheduledFrameDispatch", "scheduledTrampolineDispatch"}) {
                java.lang.reflect.Field field = androidx.compose.ui.platform.AndroidUiDispatcher.class.getDeclaredField(flag);
                field.setAccessible(true);
                field.set(dispatcher, false);
            }
        }
    }

    private static java.util.Map<String, Object> remoteBefore;

    /** Serves remote config values (key, value, ...) on top of the current ones, as a delivered config would (the
     *  stand-in has no backend); restoreRemote() puts back what was there before the first change. */
    public static void remote(String... keyValues) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig rc = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        java.util.Map<String, Object> now = new java.util.HashMap<>();
        rc.getAll().forEach((k, v) -> now.put(k, v.asString()));
        if (remoteBefore == null) remoteBefore = new java.util.HashMap<>(now);
        for (int i = 0; i < keyValues.length; i += 2) now.put(keyValues[i], keyValues[i + 1]);
        rc.setDefaultsAsync(now);
    }

    public static void restoreRemote() {
        if (remoteBefore != null) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setDefaultsAsync(remoteBefore);
        remoteBefore = null;
    }

    /** A finger's tap: touch down and up at the centre of v, sent to its window (reaches v only if nothing covers it there). */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }
}
