package app.sticker.item;

/** Marks a feed entry the list puts in itself at a fixed place (not a server item), kept at its index like an ad. */
public interface ExtraItem {
}
