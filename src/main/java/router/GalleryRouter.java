package router;

import java.io.File;

import log.Logger2;

/**
 * The gallery hand-off MainApplication registers as ManagerRegistry's observer manager (no code
 * reads that manager yet). prepare makes sure the file's folder exists; open records the request.
 */
public final class GalleryRouter {

    private GalleryRouter() {
    }

    public static void prepare(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static void open(String path, String classification, String portal, String from, String extra) {
        Logger2.d("GalleryRouter", "open " + classification + ": " + path);
    }
}
