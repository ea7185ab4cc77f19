package callbacks;

/** Handles a request and supplies a response using a ResponseListener */
public interface RequestHandler {

    /**
     * The response is passed to func rather than returned.
     */
    void handle(String source, ResponseListener func);
}
