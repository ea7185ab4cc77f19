/*
 * Collects permission names on a builder made by with(), then request() checks each against the
 * app's current grants and either answers the callback at once or adds a headless RequestFragment
 * that launches the system request and reports the split result. openSettings with a callback
 * works the same way through SettingsFragment, which opens the app's details page and checks the
 * permission when the activity result comes back. Both fragments get their inputs through
 * package-private fields set before the add transaction and remove themselves when done, so a
 * fragment the system re-creates without those fields has nothing to do.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions: with(activity).permission(...).prepare().request(callback).
 * Already granted permissions answer at once; otherwise the system dialog is shown through a
 * headless fragment and the callback gets the granted and the denied ones (doNotAskAgain when the
 * system would no longer show its dialog).
 */
public final class RuntimePermissions {

    private final FragmentActivity activity;
    /**
     * Kept in call order; repeated permission() calls append, and duplicates are not removed.
     */
    private final List<String> permissions = new ArrayList<>();

    private RuntimePermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static RuntimePermissions with(FragmentActivity activity) {
        return new RuntimePermissions(activity);
    }

    /** Opens the app's system settings page, where the given permission can be switched on. */
    public static void openSettings(Activity activity, String permission) {
        // The page is chosen by a package: URI of this app alone.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the app's settings page and, when the user comes back, tells the callback whether the
     * permission is on now.
     */
    public static void openSettings(FragmentActivity activity, String permission, SettingsReturnCallback callback) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.permission = permission;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through after the activity has saved its state,
        // where commit() would throw.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "runtime_permissions_settings").commitAllowingStateLoss();
    }

    public RuntimePermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    /** Ends the setup; the request goes out with request(). */
    public RuntimePermissions prepare() {
        return this;
    }

    public void request(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Only the current grant state decides. Example: CAMERA granted and RECORD_AUDIO not
            // gives missing = [RECORD_AUDIO].
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            // Answered synchronously, before request() returns, with a copy of the full list, so
            // the callback cannot change this builder's list.
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fragment is given every collected name, not just the missing ones, so its result
        // covers the already granted ones too.
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "runtime_permissions").commitAllowingStateLoss();
    }

    public static class SettingsFragment extends Fragment {
        /**
         * Set before the add transaction and not saved in the instance state, so a fragment the
         * system re-creates sees null here.
         */
        String permission;
        SettingsReturnCallback callback;
        private ActivityResultLauncher<Intent> launcher;
        /**
         * Keeps onStart from opening settings again when the fragment starts anew after the user
         * comes back.
         */
        private boolean launched;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permission == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Registration has to happen in onCreate, before the fragment is started; the result
            // code is ignored and only the grant state is checked on return.
            launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> onReturn());
        }

        @Override
        public void onStart() {
            super.onStart();
            if (launcher != null && permission != null && !launched) {
                launched = true;
                launcher.launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", requireContext().getPackageName(), null)));
            }
        }

        private void onReturn() {
            if (isGranted(requireContext(), permission)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
            // Clearing permission also keeps any later onStart from launching again.
            permission = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;
        private ActivityResultLauncher<String[]> launcher;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system without a request: nothing to ask.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (launcher != null && permissions != null) {
                launcher.launch(permissions);
                // Cleared after launching, so a later onStart, such as the one after the dialog
                // closes, does not ask a second time.
                permissions = null;
            }
        }

        private void onResult(@NonNull Map<String, Boolean> result) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // A null value counts as denied, since only Boolean.TRUE puts the name in granted.
            for (Map.Entry<String, Boolean> e : result.entrySet()) {
                (Boolean.TRUE.equals(e.getValue()) ? granted : denied).add(e.getKey());
            }
            // An empty result map also lands here, answering onGranted with an empty list and
            // allGranted true.
            if (denied.isEmpty()) {
                callback.onGranted(granted, true);
            } else {
                if (!granted.isEmpty()) {
                    // On a partial grant the callback hears onGranted(false) first and then
                    // onDenied for the rest.
                    callback.onGranted(granted, false);
                }
                boolean doNotAskAgain = false;
                Activity activity = getActivity();
                for (String p : denied) {
                    // shouldShowRequestPermissionRationale returning false right after a denial
                    // means the system will not show its dialog again, and one such permission is
                    // enough. Example: CAMERA with rationale true and STORAGE with false gives
                    // doNotAskAgain = true. With no activity the flag stays false.
                    if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                        doNotAskAgain = true;
                    }
                }
                callback.onDenied(denied, doNotAskAgain);
            }
            // The fragment removes itself after every answer, so a launched request leaves no
            // fragment behind.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
