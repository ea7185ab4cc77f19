/*
 * Shows folders in a RecyclerView with one row layout for every item. Each row is bound from the
 * FolderItem at its position, and clicks are reported through the listener set on the adapter.
 */
package imagepicker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    private final String tag = "FolderAdapter";
    private final LayoutInflater inflater;
    private final List items;

    public interface FolderClickListener {
        void onFolderClick(String path);
    }

    private FolderClickListener listener;

    public FolderAdapter(LayoutInflater inflater, List items) {
        this.inflater = inflater;
        // Keeps the caller's list itself, so later changes to it appear only after the adapter is
        // notified.
        this.items = items;
    }

    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (holder instanceof FolderViewHolder) {
           ((FolderViewHolder) holder).bind((FolderItem) items.get(position), listener);
       }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(inflater.inflate(R.layout.item_folder, parent, false));
    }
}
