package files;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A file given by its path: its bytes and its file:// Uri. */
public final class FileBytes {

    private final File file;

    private FileBytes(File file) {
        this.file = file;
    }

    public static FileBytes of(String path) {
        return new FileBytes(new File(path));
    }

    public static FileBytes fromPath(String path) {
        return of(path);
    }

    public static FileBytes from(String path) {
        return of(path);
    }

    public static FileBytes fromFile(File file) {
        return new FileBytes(file);
    }

    public File getFile() {
        return file;
    }

    /** The File at path. */
    public static File toFile(String path) {
        return new File(path);
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    /** The file's length in bytes (0 when it does not exist). */
    public long size() {
        return file.length();
    }

    public byte[] readBytes() throws IOException {
        return read(file);
    }

    public Uri toUri() {
        return Uri.fromFile(file);
    }

    public static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
