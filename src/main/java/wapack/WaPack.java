package wapack;

import java.util.List;

/**
 * A sticker pack WhatsApp holds on the device, put together by WAPackManager from the pack id,
 * name and publisher each sticker file carries in its metadata. totalSize is the sum of the
 * sticker file sizes in bytes.
 */
public class WaPack {

    private final String id;
    private final String name;
    private final String publisher;
    private final List<LocalSticker> stickers;
    private final long totalSize;

    public WaPack(String id, String name, String publisher, List<LocalSticker> stickers, long totalSize) {
        this.id = id;
        this.name = name;
        this.publisher = publisher;
        this.stickers = stickers;
        this.totalSize = totalSize;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public List<LocalSticker> getStickers() {
        return stickers;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
