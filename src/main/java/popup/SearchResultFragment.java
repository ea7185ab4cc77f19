package popup;

/**
 * Answers of the in-page popup (BaseDialogFragment): closed, or its action taken. The id is the
 * one the popup was shown with.
 */
public interface SearchResultFragment {
    void onCancel(int id);

    void onConfirm(int id);
}
