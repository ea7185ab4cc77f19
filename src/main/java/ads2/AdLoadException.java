/*
 * Checked exception for ad loads that carries an int code alongside the message and cause; the
 * code is 0 unless a code-taking constructor sets it.
 */
package ads2;

public class AdLoadException extends Exception {
    private int mCode = 0;
    /**
     * The no-argument form gives the message "success", code 0 and no cause.
     */
    public AdLoadException() {
        this("success", null);
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "AdLoadException{" +
                "; mCode=" + mCode +
                "; mMsg=" + this.getMessage() +
                "; mThrowable=" + this.getCause() +
                '}';
    }

    public AdLoadException(int code, String msg) {
        this(msg, null);
        // The code is assigned after delegating, because the message-and-cause constructor leaves
        // it at 0.
        mCode = code;
    }

    public AdLoadException(int code, String msg, Throwable throwable) {
        this(msg, throwable);
        mCode = code;
    }

    public AdLoadException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
