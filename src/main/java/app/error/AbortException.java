package app.error;

/** A pack flow stopped on purpose (a false step in StickerPackLoader's stream). */
public class AbortException extends Exception {
}
