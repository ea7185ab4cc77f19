/*
 * Shows a group-join dialog. When its listener fires, the caller's Runnable runs and then a
 * preference flag is set, which makes shouldShowJoinDialog return false.
 */
package app.lanrono;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.storage.PreferenceStore;

import ui.groupjoin.GroupJoinDialog;

public abstract class LanroNoJoinDialogHelper {
    public static boolean shouldShowJoinDialog() {
        return !PreferenceStore.getInstance().getBoolean("wa_group_join_is_showed", false);
    }

    public static void showJoinDialog(Context context, final Runnable runnable) {
        // A context that is not a FragmentActivity is ignored: no dialog appears and the runnable
        // never runs.
        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity)context;
            GroupJoinDialog groupJoinDialog = new GroupJoinDialog();
            groupJoinDialog.setListener(() -> {
                runnable.run();
                LanroNoJoinDialogHelper.markJoinShown();
            });
            // showNow commits the fragment transaction immediately rather than posting it.
            groupJoinDialog.showNow(fragmentActivity.getSupportFragmentManager(), "lanrono_join_dialog");
        }
    }

    private static void markJoinShown() {
        PreferenceStore.getInstance().putBoolean("wa_group_join_is_showed", Boolean.TRUE);
    }
}
