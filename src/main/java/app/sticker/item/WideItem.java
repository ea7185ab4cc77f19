package app.sticker.item;

/** Marks a feed entry that takes a whole row of the grid, as its span count of cells. */
public interface WideItem {
}
