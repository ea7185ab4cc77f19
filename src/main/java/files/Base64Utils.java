package files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Text read from and written to files (UTF-8), and file deletion. */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String asString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Writes text to file (UTF-8), creating its folder; false when that fails. */
    public static boolean writeText(String text, File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** The name a file at path (a file path or a content uri string) is stored under: its last segment, decoded. */
    public static String encodeFileName(String path) {
        return new File(android.net.Uri.decode(path)).getName();
    }
}
