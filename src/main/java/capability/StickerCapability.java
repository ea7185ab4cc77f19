package capability;

/** The icon a share target shows in the share sheet. */
public interface StickerCapability {
    int getIconResId();
}
