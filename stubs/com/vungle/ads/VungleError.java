// Stand-in for the Vungle / Liftoff Monetize SDK (com.vungle.ads), which no registry serves: ads answer no fill.
package com.vungle.ads;

public class VungleError extends Exception {
    /** Liftoff's code for a placement with no ad to serve. */
    public static final int NO_SERVE = 10001;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
