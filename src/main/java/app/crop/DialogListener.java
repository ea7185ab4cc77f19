/*
 * Dialog listener contract reporting entered text, a cancel, or a dismissal of the dialog.
 */
package app.crop;

public interface DialogListener {

    void onTextEntered(String text);

    void onCancel();

    void onDismiss();
}
