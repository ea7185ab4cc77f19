package app.base2;

/**
 * An entry of a share sheet: a share target (StickerBase) or an action (app.share2.ActionItem).
 */
public interface ShareListItem {
}
