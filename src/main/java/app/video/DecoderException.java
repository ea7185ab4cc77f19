/*
 * Final exception whose three constructors pass a message, a cause or both straight to the
 * matching J1.e_2 constructor.
 */
package app.video;

public final class DecoderException extends J1.e_2 {
    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(Throwable cause) {
        super(cause);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
