/*
 * Runs two Robolectric flows that reach past a fresh home screen: an animated text style is
 * recorded into a saved animated WebP that opens the save screen, and a Japanese-locale pack edit
 * screen leaves its text styles on the bundled fonts. Each later screen is built with Robolectric
 * from the intent the previous one started, so the steps must run in order. The two shadow classes
 * replace the WebP image and frame classes, whose native code the JVM cannot load, by reading the
 * canvas size and frame durations straight from the file's RIFF chunks.
 */
package com.bratelio.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.maker.TextStyle;
import com.bratelio.sticker.moudle.maker.kit.KitCenterActivity;
import com.bratelio.sticker.moudle.maker.obtenia.ObteniaListActivity;
import com.bratelio.sticker.moudle.maker.obtenia.ObteniaMakerActivity;
import com.bratelio.sticker.moudle.maker.pack.connect.PackEditPageActivity;
import com.bratelio.sticker.moudle.maker.result.EditorSaveActivity;
import com.facebook.animated.webp.WebPFrame;
import com.facebook.animated.webp.WebPImage;
import com.facebook.imagepipeline.common.ImageDecodeOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Makers, second part: animated text recorded into a sticker, the dynamic fonts asked for by the pack edit screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Maker2JobsTest {

    /**
     * Animated text (Obtenia) from the kit center: Done records the style's page frame by frame, encodes the frames
     * into an animated webp (libwebp stand-in), saves it and opens the save screen. The page's side is played: the
     * JVM's WebView gets no size and draws nothing, so the test gives it a square and a red picture; Fresco's native
     * WebP reader (an Android library) is played by ShadowWebPImage.
     */
    @Test
    @Config(shadows = {ShadowWebPImage.class, ShadowWebPFrame.class}, instrumentedPackages = "com.facebook.animated.webp")
    public void obteniaRecordsAnimatedSticker() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        // The deep link is delivered to the running home through a new intent between pause and
        // resume, and the next activity is taken from whatever the home then starts.
        home.pause().newIntent(new Intent(home.get(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://" + home.get().getPackageName() + "/m/make"))).resume();
        KitCenterActivity kit = Robolectric.buildActivity(KitCenterActivity.class, Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup().get();
        Screens.clickCompose(kit.getWindow().getDecorView(), "Obtenia");
        ObteniaListActivity styles = Robolectric.buildActivity(ObteniaListActivity.class, Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        RecyclerView grid = styles.findViewById(R.id.recycler_view);
        // Polls at most 50 times, about 5 seconds of looper time, until the style grid has laid
        // out a child.
        for (int i = 0; i < 50 && grid.getChildCount() == 0; i++) Screens.idle(Duration.ofMillis(100));
        grid.getChildAt(0).performClick();
        ObteniaMakerActivity maker = Robolectric.buildActivity(ObteniaMakerActivity.class, Screens.awaitStarted(styles, Duration.ofSeconds(5))).setup().get();
        ((EditText) maker.findViewById(R.id.input_text)).setText("hi there");
        WebView page = maker.findViewById(R.id.anim_webview);
        page.setBackground(new ColorDrawable(Color.RED));
        Screens.idle(Duration.ofSeconds(1));
        // Setting the View bounds directly gives the page a 256 by 256 size without a layout pass.
        ReflectionHelpers.setField(page, "mRight", 256);
        ReflectionHelpers.setField(page, "mBottom", 256);
        // The JVM WebView never loads the page, so its client is told the page finished by hand.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/anim_text/");
        maker.findViewById(R.id.icon_x020e).performClick();
        Intent next = null;
        // Both wall-clock time and looper time pass here, so work off the main looper can finish;
        // the loop stops at the first started activity or after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(30)) {
            Screens.idle(Duration.ofMillis(50));
            next = shadowOf(maker).getNextStartedActivity();
        }
        assertNotNull("the recording opened no save screen", next);
        assertEquals(EditorSaveActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = maker.getFilesDir().listFiles((d, n) -> n.startsWith("sticker_obtenia_"));
        assertEquals(1, saved.length);
        // ISO-8859-1 maps each byte to one char, so the ANMF chunk tag can be found as text in the
        // raw file.
        assertTrue("not an animated webp", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1).contains("ANMF"));
        Bitmap first = BitmapFactory.decodeFile(saved[0].getPath());
        // The frames come out 512 wide although the page was 256, and the centre pixel must still
        // be the page's red.
        assertEquals(512, first.getWidth());
        int pixel = first.getPixel(256, 256);
        assertTrue("the page's picture is not in the frames", Color.red(pixel) > 200 && Color.green(pixel) < 50);
    }

    /**
     * On a Japanese device, opening the pack edit screen (what Mine's "make pack" builds) asks feature delivery for
     * the font_jp module. The Play Store is not there (the feature-delivery library answers PLAY_STORE_NOT_FOUND),
     * so the text styles keep their bundled fonts.
     */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseFontModuleIsAskedForAndBundledFontsStay() throws Exception {
        PackEditPageActivity.createIntent(Screens.startHome().get(), "Mine", null);
        // Each try lets 100 ms of looper time and 50 ms of real time pass, for at most 120 tries.
        for (int i = 0; i < 120 && !logged("Text_Load_Start"); i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("no install request for the font module", logged("Text_Load_Start"));
        Screens.idle(Duration.ofSeconds(1));
        // The font names must equal the bundled asset fonts' second values, in the same order.
        String[] bundled = TextStyle.getAssetsFont().values().stream().map(f -> f.getSecond()).toArray(String[]::new);
        assertArrayEquals(bundled, TextStyle.getFontNameArray());
    }

    /**
     * Searches the Robolectric log buffer under tag FA for an entry whose message holds name=
     * followed by the event.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=" + event));
    }

    /** Plays Fresco's native WebP reader (libstatic-webp, which the JVM cannot load): canvas size and frame times. */
    @Implements(WebPImage.class)
    public static class ShadowWebPImage {
        /**
         * Filled only by createFromByteArray.
         */
        private int width, height;
        private final List<Integer> durations = new ArrayList<>();

        @Implementation
        protected static WebPImage createFromByteArray(byte[] b, ImageDecodeOptions options) {
            WebPImage image = new WebPImage();
            ShadowWebPImage s = Shadow.extract(image);
            // Chunks start after the 12-byte RIFF header; each is an 8-byte header plus a payload
            // padded to even length, so a 9-byte chunk at 12 moves pos to 12 + 8 + 9 + 1 = 30.
            for (int pos = 12, size; pos + 8 <= b.length; pos += 8 + size + (size & 1)) {
                String chunk = new String(b, pos, 4, StandardCharsets.US_ASCII);
                // The chunk size is a little-endian 32-bit value made from three low bytes plus
                // the fourth byte shifted in.
                size = u24(b, pos + 4) | (b[pos + 7] & 0xff) << 24;
                if (chunk.equals("VP8X")) {
                    // VP8X holds 4 flag bytes, then canvas width and height as 24-bit values minus
                    // one.
                    s.width = u24(b, pos + 12) + 1;
                    s.height = u24(b, pos + 15) + 1;
                } else if (chunk.equals("ANMF")) {
                    // In an ANMF payload the frame duration follows four 24-bit fields (X, Y,
                    // width and height), 12 bytes into it.
                    s.durations.add(u24(b, pos + 20));
                }
            }
            if (s.durations.isEmpty()) s.durations.add(0); // a still WebP: libwebp's demuxer gives one frame of 0 ms
            return image;
        }

        /**
         * Reads a little-endian unsigned 24-bit value, so bytes 0x10 0x00 0x00 give 16.
         */
        private static int u24(byte[] b, int i) {
            return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16;
        }

        /**
         * The total duration is the sum of the frame durations read from the file.
         */
        @Implementation protected int getWidth() { return width; }
        @Implementation protected int getHeight() { return height; }
        @Implementation protected int getFrameCount() { return durations.size(); }
        @Implementation protected int getDuration() { return durations.stream().mapToInt(Integer::intValue).sum(); }
        /**
         * Nothing native was allocated, so dispose and finalize do nothing.
         */
        @Implementation protected void dispose() { }
        @Implementation protected void finalize() { }

        @Implementation
        protected WebPFrame getFrame(int index) {
            // The frame is built by reflection with a native handle of 0, and only its duration is
            // carried over from the parsed list.
            WebPFrame frame = ReflectionHelpers.callConstructor(WebPFrame.class, ReflectionHelpers.ClassParameter.from(long.class, 0L));
            ((ShadowWebPFrame) Shadow.extract(frame)).duration = durations.get(index);
            return frame;
        }
    }

    /**
     * Gives each frame the duration that ShadowWebPImage read from its ANMF chunk.
     */
    @Implements(WebPFrame.class)
    public static class ShadowWebPFrame {
        private int duration;

        @Implementation protected int getDurationMs() { return duration; }
        @Implementation protected void dispose() { }
        @Implementation protected void finalize() { }
    }
}
