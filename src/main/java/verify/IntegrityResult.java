package verify;

/**
 * Immutable result of an integrity check: a status, a reason, a text detail and an int code, all
 * fixed in the constructor. Status and Reason are separate values, so the constructor does not tie
 * any reason to a given status.
 */
public final class IntegrityResult {

    public enum Status {
        PASS,
        FAIL,
        DISABLED,
        UNAVAILABLE
    }

    public enum Reason {
        SUCCESS,
        REQUEST_FAILED,
        PLAY_UNAVAILABLE,
        TOKEN_MISSING,
        CONFIG_MISSING
    }

    private final Status status;
    private final Reason reason;
    private final String detail;
    private final int code;

    public IntegrityResult(Status status, Reason reason, String detail, int code) {
        this.status = status;
        this.reason = reason;
        this.detail = detail;
        this.code = code;
    }

    public Status getStatus() {
        return status;
    }

    public Reason getReason() {
        return reason;
    }

    public int getCode() {
        return code;
    }
}
