package app.error;

/** A pack edit failed: type 1 when it could not start, 2 for a failing result code. */
public class EditFailedException extends Exception {

    private final int type;

    public EditFailedException(int type) {
        super("edit failed: " + type);
        this.type = type;
    }

    public int userType() {
        return type;
    }
}
