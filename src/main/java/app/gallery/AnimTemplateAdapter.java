/*
 * RecyclerView adapter that shows each file name in a list as an image from the app's anim assets
 * folder, and reports the asset URL of a tapped cell to a listener. The list is held by reference,
 * so the owner fills it and then calls notifyDataSetChanged. onCreateViewHolder always builds an
 * AnimTemplateViewHolder, and its bind builds a Fresco controller for the item and sets the click
 * handler.
 */
package app.gallery;

import app.config2.RemoteConfigLoader;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.ActivityUtils;
import java.util.List;

import log.Logger2;

public class AnimTemplateAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied. Items are cast to String when bound, so the list must hold
     * only file names.
     */
    private final List data;
    private final LayoutInflater inflater;
    private final AnimItemClickListener listener;

    public AnimTemplateAdapter(List data,
                               LayoutInflater inflater,
                               AnimItemClickListener listener) {
        this.data = data;
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AnimTemplateViewHolder) {
            ((AnimTemplateViewHolder)holder).bind((String)data.get(position), listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = inflater.inflate(R.layout.item_anim_template, parent, false);
        return new AnimTemplateViewHolder(child);
    }

    private static class AnimTemplateViewHolder extends RecyclerView.ViewHolder {

        private final String tag = "AnimTemplateViewHolder";
        private final SimpleDraweeView image;

        public AnimTemplateViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }

        public void bind(String path, AnimItemClickListener listener) {
            String url = "asset:///anim/" + path;
            Logger2.d(tag, url);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setAutoPlayAnimations(RemoteConfigLoader.getInstance().isFeatureAlwaysOn())
                    .setOldController(image.getController())
                    .build();
            image.setController(controller);

            // The listener is set again on each bind, so a recycled view reports the URL it
            // currently shows. Rapid repeat taps are dropped by isFastClick.
            itemView.setOnClickListener(view -> {
                if(listener != null && !ActivityUtils.isFastClick(view)) {
                    listener.onAnimClick(url);
                }
            });
        }
    }

    /**
     * Receives the full asset URL, not the bare file name.
     */
    public interface AnimItemClickListener {
        void onAnimClick(String url);
    }
}
