/*
 * Contract for an export target: whether it is enabled, its icon, starting a file export with a
 * callback, and handling the resulting activity result.
 */
package app.ui2;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import app.crop.ActionListener;

public interface ExportHost {
    boolean isEnabled();

    Drawable getIcon(final boolean isTrack);

    void startExport(FragmentActivity activity, File file, int kind, ActionListener callback);

    void handleResult(final FragmentActivity activity, int requestCode, int resultCode, Intent data);
}
