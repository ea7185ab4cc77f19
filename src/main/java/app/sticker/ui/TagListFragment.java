/*
 * Reads the tag list from the remote config once, when the view is built, and hands it to an
 * adapter that renders each tag's title as a padded full-width text row. A tap logs an analytics
 * event and opens TagStickerActivity with the tag's title, the tag itself and the source name
 * "StickerTagList".
 */
package app.sticker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerActivity;
import com.calrolin.common.utils.DisplayUtils;

import java.util.List;

import app.analytics2.Analytics;
import app.config2.RemoteConfigLoader;

/**
 * Every sticker tag of the remote config, one a row; a click opens that tag's sticker page.
 */
public class TagListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The list is captured at view creation, so a config change made afterwards shows only
        // after the view is rebuilt.
        list.setAdapter(new TagAdapter(RemoteConfigLoader.getInstance().getStickerTabTags()));
        return list;
    }

    private void onTagClick(TabTag tag) {
        Analytics.logEvent("StickerTagList_Tag_Click");
        TagStickerActivity.start(requireActivity(), tag.getTitle(), tag.getTag(), "StickerTagList");
    }

    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<TabTag> tags;

        TagAdapter(List<TabTag> tags) {
            this.tags = tags;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // 16 dp is converted to pixels for the current screen density and used on all four
            // sides.
            int padding = DisplayUtils.dpToPx(16);
            text.setPadding(padding, padding, padding, padding);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TabTag tag = tags.get(position);
            ((TextView) holder.itemView).setText(tag.getTitle());
            // Rows are recycled, so the listener is set again on every bind to point at the tag
            // now in that position.
            holder.itemView.setOnClickListener(v -> onTagClick(tag));
        }

        @Override
        public int getItemCount() {
            // A null config list counts as empty, so the adapter never asks to bind a row.
            return tags == null ? 0 : tags.size();
        }
    }
}
