/*
 * Base dialog fragment that catches failures from dismiss, show, onStart and onActivityCreated so
 * they do not reach the caller. It clears the status bar background in full-screen mode and sets
 * window animations on each dialog it creates; showTag, params and extra are left for subclasses.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.DisplayUtils;
import java.util.LinkedHashMap;

import log.Logger;

public class BaseDialogFragment extends DialogFragment {

    /**
     * When true and a dialog exists, onActivityCreated sets the status bar background of the
     * dialog's window to 0.
     */
    private boolean fullScreen = true;
    protected String showTag = null;
    protected LinkedHashMap<String, Object> params = null;
    protected String extra = null;

    /**
     * Builds an entry of the activity and fragment names and the error inside a
     * ThreadUtils.execute task, off the caller's path; any Throwable in the task is swallowed.
     */
    private static void reportError(String activityName, final String fragmentName, final String error) {
        ThreadUtils.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    // Key joins the activity's simple name and the fragment's class name with a
                    // dash.
                    linkedHashMap.put("activity", activityName + "-" + fragmentName);
                    linkedHashMap.put("error", error);
                } catch (Throwable th) {
                }
            }
        });
    }

    @Override // androidx.fragment.app.DialogFragment
    public void dismiss() {
        try {
            // Any Exception from super.dismiss() is ignored, so callers need no guard around
            // dismiss.
            super.dismiss();
        } catch (Exception unused) {
        }
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {

        Dialog dialog = getDialog();
        if (dialog != null) {
            if (this.fullScreen) {
                DisplayUtils.setStatusBarBackground(dialog.getWindow(), 0);
            }
        } else {
            // With no dialog, showsDialog is turned off before super runs, so the fragment is
            // treated as a plain fragment.
            setShowsDialog(false);
        }
        try {
            // Only a NullPointerException from super is ignored; other exceptions still propagate.
            super.onActivityCreated(bundle);
        } catch (NullPointerException unused) {
        }
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    @Override
    // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog onCreateDialog = super.onCreateDialog(bundle);
        // The window can be null, in which case the dialog is returned without the animation
        // style.
        Window window = onCreateDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.GroupIntroPopupAnimation);
        }
        return onCreateDialog;
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            try {
                // getActivity() may be null here; the NullPointerException that follows is caught
                // by the inner handler.
                reportError(getActivity().getClass().getSimpleName(), getClass().getName(), e.getMessage());
            } catch (Throwable th) {
            }
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            // The tag is stored before super.show, so it stays set even when show throws; an
            // IllegalStateException is logged rather than rethrown.
            this.showTag = tag;
            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            Logger.e("BaseDialogFragment", "show dialog exception ", e);
        }
    }
}
