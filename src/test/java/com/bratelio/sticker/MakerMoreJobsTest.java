package com.bratelio.sticker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.kit.KitCenterActivity;
import com.bratelio.sticker.moudle.maker.text.TextMakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** More maker jobs, reached from the app's start (the kit center of the app's /m/make link). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerMoreJobsTest {

    /** Text maker: shuffling picks new text styles; each preview the user chooses from shows its style's font. */
    @Test
    public void textMakerShowsChosenStyleFont() throws Exception {
        KitCenterActivity kit = openKitCenter();
        Screens.clickCompose(kit.getWindow().getDecorView(), "Text");
        TextMakerActivity maker = Robolectric.buildActivity(TextMakerActivity.class,
                Screens.awaitStarted(kit, Duration.ofSeconds(5))).setup().get();
        ((EditText) maker.findViewById(R.id.edit_text)).setText("hello");
        maker.findViewById(R.id.ll_shuffle).performClick();
        Screens.idle(Duration.ofSeconds(2));
        TextView preview = maker.findViewById(R.id.preview_text_1);
        Material style = (Material) preview.getTag();
        Typeface font = ResourcesCompat.getFont(maker, style.getTextStyle().getFontResId(maker));
        assertNotNull(font);
        assertSame("the chosen style's font is not shown", font, preview.getTypeface());
    }

    private static KitCenterActivity openKitCenter() throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        Intent link = new Intent(home.get(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://" + home.get().getPackageName() + "/m/make"));
        home.pause().newIntent(link).resume();
        Intent next = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertNotNull("the make link opened nothing", next);
        return Robolectric.buildActivity(KitCenterActivity.class, next).setup().get();
    }
}
