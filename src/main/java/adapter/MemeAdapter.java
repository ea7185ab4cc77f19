/*
 * Offers one tile per LayoutType, in the enum's declaration order. Each tile stacks the shared
 * picture, centre-cropped, and a TextTemplate with sample "Aa" title and subtitle arranged by that
 * type. setBitmap redraws every tile. getPosition maps a type back to its tile index. A tap
 * records the selected index, refreshes that tile and passes the type and position to the
 * listener.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.moudle.maker.sticker.template.TextTemplate;

import app.ui.layout.LayoutType;

/**
 * The meme editor's row of text layouts: each item shows the picture with sample text in that
 * LayoutType; a tap reports the type and its position. The selected item has a highlighted frame.
 */
public class MemeAdapter extends RecyclerView.Adapter<MemeAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(LayoutType layoutType, int pos);
    }

    private final LayoutType[] types = LayoutType.values();
    private Bitmap bitmap;
    private OnItemClickListener listener;
    /**
     * -1 until the first tap, so no tile is framed at the start.
     */
    private int selected = -1;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        notifyDataSetChanged();
    }

    /**
     * Linear search in enum order. A type that is not in the array, such as null, gives -1.
     */
    public int getPosition(LayoutType type) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // The padding is 1/16 of the tile, i.e. 4 dp of a 64 dp tile (8 px at density 2.0), so the
        // selected tile's coloured background shows as a thin frame around the picture.
        int pad = size / 16;
        frame.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextTemplate template = new TextTemplate(parent.getContext());
        template.setTitle("Aa");
        template.setSubTitle("Aa");
        // Added after the image, so the sample text draws on top of the picture.
        frame.addView(template, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(frame, image, template);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LayoutType type = types[position];
        holder.image.setImageBitmap(bitmap);
        // Only the type changes per row; the sample text was set once when the holder was created.
        holder.template.setType(type);
        holder.itemView.setBackgroundColor(position == selected ? Color.parseColor("#FF7A2F") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time; NO_POSITION means the holder is leaving the list,
            // so nothing is reported.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            selected = pos;
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemClick(types[pos], pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextTemplate template;

        Holder(FrameLayout itemView, ImageView image, TextTemplate template) {
            super(itemView);
            this.image = image;
            this.template = template;
        }
    }
}
