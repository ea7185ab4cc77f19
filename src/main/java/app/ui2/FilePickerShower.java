/*
 * Shows a file picker for a file through a FragmentManager and reports to a listener.
 */
package app.ui2;

import androidx.fragment.app.FragmentManager;

import java.io.File;

import app.crop.DialogListener;

public interface FilePickerShower {
    void showFilePicker(FragmentManager activity, File file, DialogListener cb);
}
