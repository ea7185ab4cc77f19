package app.error;

/** A pack download or upload failed with the helper's failure code. */
public class LoadFailedException extends Exception {

    public LoadFailedException(int code) {
        super("load failed: " + code);
    }
}
