package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.maker.textedit.GradientColors;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity;
import com.bratelio.sticker.moudle.maker.data.MakerStyleTypeAdapter;
import com.bratelio.sticker.moudle.maker.emotion.EmotionEditorActivity;
import com.bratelio.sticker.moudle.maker.emotion.EmotionEditorFragment;
import com.bratelio.sticker.moudle.maker.emotion.TextEditFragment;
import com.bratelio.sticker.moudle.maker.kit.StickerTemplateFragment;
import com.bratelio.sticker.moudle.maker.photo.StyleEditText;
import com.bratelio.sticker.moudle.maker.repository.StyleListRepository;
import com.bratelio.sticker.moudle.maker.text.TextMakerActivity;
import com.google.gson.JsonParser;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The kit center in the home's maker tab: its tab pages, the text styles list, text style edit. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class KitJobsTest {

    @After
    public void restoreConfig() {
        Screens.restoreRemote();
        Screens.closeHome(); // while this test's looper runs: with native graphics a home closed by the next test fails
    }

    /** The maker tab shows its header and, below it, the pager's first page (Template) with a height. */
    @Test
    public void makerTabShowsItsFirstTabPage() throws Exception {
        Fragment kit = openMakerTab().get().getSupportFragmentManager().findFragmentById(R.id.nav_Tool);
        Screens.save(kit.requireActivity(), "maker_tab");
        Fragment first = kit.getChildFragmentManager().findFragmentByTag("f0");
        assertTrue("no Template page", first instanceof StickerTemplateFragment);
        assertTrue("the Template page has no height", first.isResumed() && first.requireView().getHeight() > 0);
    }

    /** Text maker from the maker tab: after a shuffle its style options include the server's text styles. */
    @Test
    public void textMakerOffersTheServersTextStyles() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = openMakerTab();
        Screens.clickCompose(home.get().getWindow().getDecorView(), "Text");
        TextMakerActivity maker = Robolectric.buildActivity(TextMakerActivity.class,
                Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup().get();
        Screens.await(() -> !StyleListRepository.getStyleContents().isEmpty()); // the server's styles, kept on Dispatchers.IO
        Screens.idle(Duration.ofSeconds(1));
        Screens.tap(maker.findViewById(R.id.ll_shuffle));
        Screens.idle(Duration.ofSeconds(1));
        boolean shown = false;
        for (int id : new int[] {R.id.preview_text_1, R.id.preview_text_2, R.id.preview_text_3, R.id.preview_text_4}) {
            String tid = ((Material) maker.findViewById(id).getTag()).getTid();
            shown |= tid != null && !tid.isEmpty();  // the built-in style has none; the server's carry their template id
        }
        assertTrue("no server text style offered", shown);
    }

    /** A text style in the server's list (tabs/templates) without "content" is read without a material, instead of throwing
     *  (which emptied the whole style list). */
    @Test
    public void textStyleWithoutContentIsReadWithoutAMaterial() {
        MakerStyleEntity style = new MakerStyleTypeAdapter().deserialize(
                JsonParser.parseString("{\"id\":\"t1\",\"thumb\":\"https://cdn.example/t1.webp\"}"), MakerStyleEntity.class, null);
        assertEquals("t1", style.getId());
        assertEquals("https://cdn.example/t1.webp", style.getThumb());
        assertNull(style.getContent());
    }

    /** Text style edit (emotion editor from the maker tab): a caption's edit button opens the text editor; the typed text
     *  in the picked colours becomes the caption. */
    @Test
    public void emotionCaptionTextStyleEdit() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = openMakerTab();
        Screens.clickCompose(home.get().getWindow().getDecorView(), "Emotion");
        EmotionEditorActivity emotion = Robolectric.buildActivity(EmotionEditorActivity.class,
                Screens.awaitStarted(home.get(), Duration.ofSeconds(5))).setup().get();
        EmotionEditorFragment editor = (EmotionEditorFragment) emotion.getSupportFragmentManager().getFragments().get(0);
        Screens.await(() -> editor.getChildFragmentManager().findFragmentByTag("emotion_dialog") != null);
        ((DialogFragment) editor.getChildFragmentManager().findFragmentByTag("emotion_dialog")).dismiss();
        StyleEditText caption = emotion.findViewById(R.id.text1);
        Screens.await(() -> !caption.getText().isEmpty());
        Screens.tap(emotion.findViewById(R.id.edit1));
        Screens.idle(Duration.ofSeconds(1));
        TextEditFragment edit = null;
        for (Fragment f : emotion.getSupportFragmentManager().getFragments()) if (f instanceof TextEditFragment) edit = (TextEditFragment) f;
        assertNotNull("no text editor", edit);
        ((EditText) edit.requireView().findViewById(R.id.sticker_text_edit_input)).setText("so happy");
        RecyclerView colors = edit.requireView().findViewById(R.id.list);
        Screens.tap(colors.getChildAt(1));  // black text, white stroke
        Screens.idle(Duration.ofSeconds(1));
        Screens.save(emotion, "text_style_edit");
        Screens.tap(Screens.findText(edit.requireView(), emotion.getString(R.string.photo_done)));
        Screens.idle(Duration.ofSeconds(1));
        assertEquals("so happy", caption.getText().toString());
        assertEquals(GradientColors.WHITE, caption.getTextStrokeColor().getFirstColor());
    }

    private static ActivityController<MainActivity> openMakerTab() throws Exception {
        Screens.remote("main_content_conf", "{\"navigations\":[{\"name\":\"pack\"},{\"name\":\"maker\"}],\"hovers\":[{\"name\":\"Meme\"}]}");
        ActivityController<MainActivity> home = Screens.startHome();
        home.get().findViewById(R.id.nav_container).findViewWithTag("maker").performClick();
        Screens.idle(Duration.ofSeconds(1));
        return home;
    }

}
