/*
 * Result outcomes, each pairing a numeric code with a short message; LbStats counts the three skip
 * values separately.
 */
package process;

public enum ResultCode {
    DEFAULT(0, "default"),
    DECODE_FAILED(10, "decode failed"),
    PARSE_FAILED(11, "decode failed"),
    PROCESS_ERROR(12, "process error"),
    PROCESS_SUCC(100, "process succ"),
    SKIP_RATE(110, "skip rate"),
    SKIP_FAMILY(120, "skip family"),
    SKIP_INSTALLED(130, "skip installed"),
    NO_FILE(20, "no file"),  MOVE_FAILED(21, "move failed");

    public int code;
    String message;

    ResultCode(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    @Override
    public String toString() {
        // For example, SKIP_RATE prints ResultCode{code=110, msg='skip rate'}.
        return "ResultCode{" +
                "code=" + code +
                ", msg='" + message + '\'' +
                '}';
    }
}
