package loader;

import ads.model.AdWrapper;
import ads2.AdLoadException;

/**
 * What one blocking load returns: the loaded wrapper (null on failure) and the exception that
 * describes the outcome (code 0 "success" when an ad came back).
 */
public class AdLoadResult {
    private final AdWrapper wrapper;
    private final AdLoadException exception;

    public AdLoadResult(AdWrapper wrapper, AdLoadException exception) {
        this.wrapper = wrapper;
        this.exception = exception;
    }

    public AdWrapper getWrapper() {
        return wrapper;
    }

    public AdLoadException getException() {
        return exception;
    }
}
