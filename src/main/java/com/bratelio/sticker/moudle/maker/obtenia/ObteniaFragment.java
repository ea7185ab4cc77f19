package com.bratelio.sticker.moudle.maker.obtenia;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.analytics2.Analytics;
import app.binding.ObteniaEditBinding;
import app.sticker.ui3.SimpleTextWatcher;
import app.sticker2.LocalStickerHelper;
import app.tools.ToolsAdMaker;
import base.BaseFragment;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.TextStyle;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.UuidUtils;
import com.calrolin.common.utils.ThreadUtils;
import events.EventParams;
import kotlin.Triple;
import kotlin.Unit;

/**
 * The animated-text editor: the chosen style ("anim_text_style") plays the typed text in
 * CustomObteniaView; done records it into an animated webp sticker and hands it to the save screen
 * through the maker process.
 */
public class ObteniaFragment extends BaseFragment {

    private ObteniaEditBinding binding;
    private ToolsMakerProcess makerProcess;
    private String portal;
    private int styleId;
    private final List<ObteniaAdapter.StyleItem> fonts = new ArrayList<>();
    private final List<String> fontAssets = new ArrayList<>();
    private ObteniaAdapter.StyleItem selectedFont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ObteniaEditBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            portal = arguments.getString("portal");
            styleId = arguments.getInt("anim_text_style", 0);
            makerProcess = arguments.getParcelable("process");
        }

        // The fonts the style's font slot can take: (label, font name, asset file) per font id.
        for (Map.Entry<Integer, Triple<String, String, String>> entry : TextStyle.getAssetsFont().entrySet()) {
            Triple<String, String, String> font = entry.getValue();
            fonts.add(new ObteniaAdapter.StyleItem(font.getFirst(), font.getSecond(), entry.getKey()));
            fontAssets.add(font.getThird());
        }
        selectedFont = fonts.isEmpty() ? null : fonts.get(0);
        ObteniaAdapter adapter = new ObteniaAdapter(fonts, getLayoutInflater(), this::onFontSelected);
        adapter.setSelectedStyle(selectedFont);
        binding.textList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.textList.setAdapter(adapter);

        binding.inputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loadText();
            }
        });
        binding.closeIcon.setOnClickListener(v -> requireActivity().finish());
        binding.icon.setOnClickListener(v -> onDoneClicked());

        loadText();
        // The style's own text comes in as the starting text while nothing is typed yet.
        binding.animTextView.loadDefaultTexts(styleId, text -> {
            if (binding != null && TextUtils.isEmpty(binding.inputText.getText())) {
                binding.inputText.setText(text);
            }
            return Unit.INSTANCE;
        });
    }

    private void onFontSelected(ObteniaAdapter.StyleItem font) {
        selectedFont = font;
        loadText();
    }

    private void loadText() {
        if (binding == null || selectedFont == null) {
            return;
        }
        String text = String.valueOf(binding.inputText.getText());
        binding.animTextView.loadAnimText(styleId, selectedFont.getStyleId(),
                fontAssets.get(fonts.indexOf(selectedFont)), text, selectedFont);
    }

    private void onDoneClicked() {
        if (TextUtils.isEmpty(binding.inputText.getText())) {
            ToastUtils.showShortToastById(requireContext(), R.string.text_input_tiptext);
            return;
        }
        if (!binding.animTextView.isPageLoaded()) {
            return;
        }
        Analytics.logEvent("Obtenia_Maker_Done_Click", new EventParams().withPortal(portal));
        binding.icon.setEnabled(false);
        binding.animTextView.playAnimation((success, bytes) -> onRecorded(success, bytes));
    }

    private void onRecorded(boolean success, byte[] bytes) {
        if (binding == null) {
            return;
        }
        if (!success) {
            binding.icon.setEnabled(true);
            ToastUtils.showShortToastById(requireContext(), R.string.something_wrong);
            return;
        }
        Activity activity = requireActivity();
        ThreadUtils.runInBackground(() -> {
            String fileName = "sticker_obtenia_" + UuidUtils.randomUuidWithoutDashes() + ".webp";
            if (!FileUtils.writeBytesToFile(fileName, bytes)) {
                ThreadUtils.post(() -> {
                    if (binding != null) {
                        binding.icon.setEnabled(true);
                    }
                    ToastUtils.showShortToastById(activity, R.string.something_wrong);
                });
                return;
            }
            LocalStickerHelper.saveEmptyInfo(fileName);
            LocalStickerHelper.insertNewSticker(fileName);
            LocalStickerHelper.recordSticker(fileName, "obtenia", null, null, null);
            ThreadUtils.post(() -> ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun(() -> openEditor(activity, fileName)));
        });
    }

    private void openEditor(Activity activity, String fileName) {
        if (ActivityUtils.isActivityGone(activity) || makerProcess == null) {
            return;
        }
        ArrayList<String> stickers = new ArrayList<>();
        stickers.add(fileName);
        makerProcess.reportFinish("Obtenia");
        makerProcess.launchEditor(activity, stickers, new ArrayList<String>(), new ArrayList<String>(),
                "obtenia", "Obtenia", null, null, null);
        ObteniaListActivity.Companion.finishExisting();
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.animTextView.release();
        binding = null;
    }
}
