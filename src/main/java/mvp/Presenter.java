package mvp;

/**
 * The lifecycle a presenter gets from its MVP host: the model is made on first use, the model's
 * listeners are attached then and detached when the host is destroyed, and onResume follows the
 * host's.
 */
public interface Presenter {
    void createModel();

    void attachListeners();

    void detachListeners();

    void onResume();
}
