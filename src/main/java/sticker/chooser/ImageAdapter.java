/*
 * RecyclerView adapter that shows a grid of square image tiles built from a list of path strings.
 * The entry "camera" shows a fixed drawable, and other paths load through Fresco, downscaled to
 * the tile size. New lists arrive through updateItems, which replaces the whole list on the UI
 * thread. A tile click reports the path and its index in the current list to the
 * OnItemClickListener given at construction.
 */
package sticker.chooser;

import app.config2.RemoteConfigLoader;

import core.AppContext;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import log.Logger2;

public class ImageAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of String paths, changed only by setItems on the UI thread; bindItem casts each
     * entry to String.
     */
    private List items = new ArrayList();
    private OnItemClickListener listener;

    /**
     * Edge length in pixels used for both the tile layout and the decode size, so tiles are always
     * square.
     */
    private int itemSize;

    ImageAdapter(OnItemClickListener clickListener, int size) {
        listener = clickListener;
        itemSize = size;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ViewHolder holder, int position) {
        String path = (String) items.get(position);
        // The literal "camera" entry gets a fixed resource instead of a file, but it still gets a
        // click listener below.
        if (TextUtils.equals("camera", path)) {
            holder.image.setImageResource(2131231263);
        } else {
            // A null path returns here, before any image request or click listener is set for this
            // holder.
            if (path == null) {
                return;
            }
            // Paths in local storage become file Uris; anything else is treated as a sticker id
            // and resolved by StickerPackLoader.
            Uri uri = UriUtils.isLocalStoragePath(path) ?
                Uri.fromFile(new File(path)) :
                StickerPackLoader.stickerFileUri(path);
            // ResizeOptions asks Fresco to decode near itemSize x itemSize rather than at full
            // resolution, which keeps memory low for large gallery photos.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(itemSize, itemSize)).build();
            // Passing the recycled view's old controller lets Fresco reuse it; whether animations
            // autoplay follows a remote-config feature flag.
            DraweeController imageController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(RemoteConfigLoader.getInstance().isFeatureAlwaysOn()).setOldController(holder.image.getController()).build();
            holder.image.setController(imageController);
        }
        // The lambda captures path rather than position, so the click still reports the right item
        // after the list shifts.
        holder.image.setOnClickListener((View v) -> notifyClick(path, v));
    }

    private void notifyClick(String path, View v) {
        OnItemClickListener clickListener = listener;
        if (clickListener != null) {
            // indexOf gives the first match, so duplicate paths all report the earliest position,
            // and a path no longer in the list reports -1.
            clickListener.onItemClick(v, path, items.indexOf(path));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is passed
        // only so the layout params get resolved.
        View view = LayoutInflater.from(AppContext.getContext()).inflate(2131558839, parent, false);
        ViewHolder h = new ViewHolder(view);
        // The params object is changed in place before the first layout, which forces every tile
        // to itemSize on both sides whatever the layout file sets.
        ViewGroup.LayoutParams lp = h.image.getLayoutParams();
        lp.height = itemSize;
        lp.width = itemSize;
        return h;
    }

    public void updateItems(List datas) {
        // Callers load lists on background threads, so the swap is posted to the UI thread, where
        // RecyclerView requires data changes and notifications.
        ThreadUtils.runOnUiThread(() -> applyItems(datas));
    }

    private void applyItems(List datas) {
        setItems(datas);
    }

    private void setItems(List datas) {
        Logger2.debug("ImageAdapter", "setDatas: " + datas.toString());
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // don't reach the adapter; datas must not be null, because toString above would throw.
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String path, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;

        public ViewHolder(View view) {
            super(view);
            image = (SimpleDraweeView) view.findViewById(2131363756);
        }
    }

}
