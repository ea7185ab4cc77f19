/*
 * Builds its whole layout in code: a four-column grid laid over a centred empty message in one
 * FrameLayout. Once the view exists, the sticker folder scan runs on a background thread and its
 * result is posted back to the main thread. There show() copies the result into the adapter's list
 * and toggles the empty message. Nulling the view fields in onDestroyView is what lets show() drop
 * a scan that finishes after the view is gone.
 */
package app.sticker.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrolin.common.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dalvero.WAScanner;
import base.BaseFragment;

/**
 * The "imported" tab before Android 11: the stickers found in WhatsApp's sticker folders
 * (WAScanner), newest first, in a grid of four.
 */
public class DalveRoListFragment extends BaseFragment {
    /**
     * Backing list the adapter reads by position; it is replaced only on the main thread, in
     * show().
     */
    private final List<File> files = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        recyclerView.setAdapter(new StickerAdapter());
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(com.bratelio.sticker.R.string.empty_content);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scan reads the file system, so it runs off the main thread; only the posted show()
        // call touches the fields and views.
        ThreadUtils.execute(() -> {
            List<File> found = WAScanner.listStickerFiles();
            ThreadUtils.runOnUi(() -> show(found));
        });
    }

    private void show(List<File> found) {
        // A scan can outlast the view: after onDestroyView recyclerView is null, and a detached
        // fragment fails isAdded(), so the result is discarded.
        if (recyclerView == null || !isAdded()) {
            return;
        }
        files.clear();
        files.addAll(found);
        recyclerView.getAdapter().notifyDataSetChanged();
        // An empty scan result shows the centred message in place of the empty grid.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        emptyView = null;
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // The parent's width is 0 before the first layout pass, so the row height falls back
            // to WRAP_CONTENT. Once measured, a 1080 px wide grid gives 270 px rows, one quarter
            // of the width to match the four columns.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Glide.with(holder.itemView).load(files.get(position)).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
