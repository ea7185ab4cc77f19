package image;

import android.widget.ImageView;

/**
 * Holds the image loader and the settings opener the app hands in at start (MainApplication.onCreate).
 */
public final class ImageBinder {

    public interface Loader {
        void load(ImageView imageView, String url);
    }

    private static Loader loader;
    private static Runnable settingsOpener;

    private ImageBinder() {
    }

    public static void init(Loader imageLoader, Runnable openSettings) {
        loader = imageLoader;
        settingsOpener = openSettings;
    }
}
