package verify;

/** Receives the outcome of a Play Integrity request, on the main thread. */
public interface IntegrityListener {
    void onResult(IntegrityResult result);

    void onServerResult(TokenResult result);
}
