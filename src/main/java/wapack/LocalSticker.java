package wapack;

/**
 * One sticker file of a WhatsApp pack on the device: its file name and its absolute path.
 */
public class LocalSticker {

    private final String fileName;
    private final String path;

    public LocalSticker(String fileName, String path) {
        this.fileName = fileName;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }
}
