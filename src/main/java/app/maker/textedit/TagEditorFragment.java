/*
 * Fragment that shows a photo and lets the user edit its tags, both read from the "photo_url" and
 * "photo_tags" arguments. onViewCreated binds the views, then loads the photo and the starting
 * tags. onResume and onPause show and hide the keyboard around the tag field. submitTags commits
 * any tag still being typed and closes the screen only when that adds no new tag, while getTags
 * gives the host the current list.
 */
package app.maker.textedit;

import base.BaseFragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.uikit.widget.TagsEditText;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class TagEditorFragment extends BaseFragment {
    private TagsEditText tagsView;
    private SimpleDraweeView photoView;

    private String photoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadPhoto();
        loadTags();
    }

    private void bindViews(View view) {
        photoView = view.findViewById(R.id.tag_editor_photo);
        tagsView = view.findViewById(R.id.tag_editor);
    }

    private void loadPhoto() {
        if (getArguments() == null) {
            return;
        }
        photoUrl = getArguments().getString("photo_url");
        if (StringUtils.startsWithText(photoUrl, "content://")) {
            ImageLoadUtils.loadDraweeUrl(photoView, photoUrl);
        } else {
            Uri uri = new Uri.Builder().scheme("file").path(photoUrl).build();
            ImageLoadUtils.loadDraweeImage(photoView, uri);
        }
    }

    private void loadTags() {
        if (getArguments() == null) {
            return;
        }
        List<String> tags = getArguments().getStringArrayList("photo_tags");
        if (tags == null) {
            return;
        }
        // A missing list leaves the editor untouched, while an empty list sets no tags.
        tagsView.setTags(tags.toArray(new String[tags.size()]));
    }

    public void submitTags() {
        if (tagsView != null) {
            // The count is taken before the newline so the check below can tell whether the append
            // produced a new tag.
            int count = tagsView.getTags().size();
            // 1.Auto add '\n' to confirm editing current Tag.
            tagsView.append("\n");

            // An unchanged count means there was no pending text to commit, so the list is final
            // and the screen closes; if a tag was just added, the user stays to review it.
            if (count == tagsView.getTags().size()) {
                // 2.Editing ends.
                requireActivity().onBackPressed();
            }
        }
    }

    public List<String> getTags() {
        if (tagsView == null) {
            // Before the views are bound, this returns an immutable empty list instead of null.
            return Collections.emptyList();
        }
        return tagsView.getTags();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onViewCreated having bound tagsView already, since it is used here without a
        // null check.
        tagsView.requestFocus();
        DisplayUtils.showKeyboard(tagsView, tagsView.getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        DisplayUtils.hideKeyboard(tagsView, tagsView.getContext());
    }
}
