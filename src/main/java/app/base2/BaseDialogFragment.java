package app.base2;

/**
 * The share-sheet side of a share target: it is listed as one of the sheet's items.
 */
public interface BaseDialogFragment extends ShareListItem {
}
