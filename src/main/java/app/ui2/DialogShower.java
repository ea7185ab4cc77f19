package app.ui2;

import androidx.fragment.app.FragmentManager;

import app.crop.ControlListener;

/**
 * Shows a dialog for a login scene; canShow reports whether it can be shown.
 */
public interface DialogShower {
    boolean canShow();

    void showDialog(FragmentManager fm, String loginScene, ControlListener callback);
}
