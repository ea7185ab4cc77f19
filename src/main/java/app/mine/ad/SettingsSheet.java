/*
 * Bottom sheet holding a single switch bound to UserMessageHelper's push setting. The switch
 * starts from isPushEnabled, and each toggle stores the new value and logs a Settings_Item_Click
 * event with action "Noti" and state "1" or "0".
 */
package app.mine.ad;

import app.analytics2.Analytics;
import app.binding.SwitchLayoutBinding;
import app.push2.UserMessageHelper;
import events.EventParamsBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bratelio.sticker.R;

@SuppressWarnings("deprecation")
public class SettingsSheet extends BottomSheetDialogFragment {

    private SwitchLayoutBinding binding;

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogFullScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SwitchLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The initial state is set before the listener is attached, so restoring it neither stores
        // a value nor logs an event.
        binding.switchView.setChecked(UserMessageHelper.isPushEnabled());
        binding.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserMessageHelper.setPushEnabled(isChecked);
            Analytics.logEventWithMap("Settings_Item_Click", EventParamsBuilder.create()
                    .put("action", "Noti")
                    .put("state", isChecked ? "1" : "0").build());
        });
    }
}
