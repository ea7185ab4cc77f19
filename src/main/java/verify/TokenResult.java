package verify;

/**
 * Immutable pass-or-fail result with an int code and a message. All three are set once in the
 * constructor and read through getters.
 */
public final class TokenResult {

    public enum Outcome {
        PASS,
        FAIL
    }

    private final Outcome result;
    private final int code;
    private final String message;

    public TokenResult(Outcome result, int code, String message) {
        this.result = result;
        this.code = code;
        this.message = message;
    }

    public Outcome getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
