package com.bratelio.sticker.editor.meme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratetia.personal.R;
import com.bratelio.sticker.utils.ImageLoadUtils;

import java.util.ArrayList;

/**
 * The result page of MemeSaveActivity: the new sticker's photo and its tags ("photo_url",
 * "photo_tags"). A tap on the tags opens the host's tag editor with them.
 */
public class StickerResultFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sticker_result, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ImageLoadUtils.loadDraweeUrl(view.findViewById(R.id.sticker_photo), requireArguments().getString("photo_url"));
		// Null when the host was given no tag list; the tag editor takes it as is.
		ArrayList<String> tags = requireArguments().getStringArrayList("photo_tags");
		TextView tagsView = view.findViewById(R.id.sticker_tags);
		tagsView.setText(tags != null ? TextUtils.join(", ", tags) : null);
		tagsView.setOnClickListener(v -> showTags(tags));
	}

	protected void showTags(ArrayList<String> tags) {
		((MemeSaveActivity) requireActivity()).showTagFragment(tags);
	}
}
