package app.sticker.cloud;

/**
 * Mutable holder of identifier, name and source. Each stays null until set, and the class cannot
 * be subclassed.
 */
public final class PackInfo {
    private String identifier;
    private String name;
    private String source;

    public final String getSource() {
        return this.source;
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getName() {
        return this.name;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public final void setName(String name) {
        this.name = name;
    }

    // The background upload (OnlineStickerApi.uploadBackground) reads the same fields under the
    // names StickerHelper.createShareUrl fills them with: the sticker id as source, a remote
    // (http) image as name, a local image path as identifier.
    public final String getStickerId() {
        return this.source;
    }

    public final String getUrl() {
        return this.name;
    }

    public final String getLocalPath() {
        return this.identifier;
    }

}
