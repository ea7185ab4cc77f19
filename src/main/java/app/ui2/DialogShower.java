package app.ui2;

import androidx.fragment.app.FragmentManager;

import app.crop.ControlListener;

/**
 * Shows a dialog for a url; canShow reports whether it can be shown.
 */
public interface DialogShower {
    boolean canShow();

    void showDialog(FragmentManager fm, String url, ControlListener callback);
}
