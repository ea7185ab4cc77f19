/*
 * Holds a fixed table from route keys to the activity class each key opens. The table is built
 * once when the class loads and read through getRoutes.
 */
package navigation;

import com.bratelio.sticker.moudle.maker.emojiMaker.MixEmojiMakerActivity;
import com.bratelio.sticker.moudle.maker.result.EditorSaveActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public abstract class PageRoutes {

    /**
     * Three entries, keyed by "publish", "sticker" and "http".
     */
    private static final Map<String, Class<?>> routes = MapsKt.mapOf(
            TuplesKt.to("publish", EditorSaveActivity.class),
            TuplesKt.to("sticker", StickerDetailStyle1Activity.class),
            TuplesKt.to("http", MixEmojiMakerActivity.class)
    );

    public static final Map<String, Class<?>> getRoutes() {
        // Every call returns the same shared map instance.
        return routes;
    }
}
