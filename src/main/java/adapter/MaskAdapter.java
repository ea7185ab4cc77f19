/*
 * Lists four fixed mask shapes. Each tile is a 64 dp FrameLayout that stacks a MaskImageView,
 * showing the shared bitmap cut to that mask, and a MaskForegroundImageView set to the same mask.
 * setBitmap swaps the picture in every tile. The selected index starts at 0, so the first mask
 * counts as selected before any tap, and getSelectedMaskRes and getSelectedPosition read it back.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.moudle.maker.sticker.widget.MaskForegroundImageView;
import com.bratelio.sticker.moudle.maker.sticker.widget.MaskImageView;

/**
 * The mask editor's row of mask shapes: each item shows the picture cut to that mask; a tap
 * selects it and reports the mask id and its position.
 */
public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int maskRes, int pos);
    }

    private final int[] masks = {
            MaskImageView.MASK_CIRCLE, MaskImageView.MASK_ROUNDED, MaskImageView.MASK_HEART, MaskImageView.MASK_STAR
    };
    private Bitmap bitmap;
    private OnItemClickListener listener;
    /**
     * Starts at 0 and only ever takes bound positions, so masks[selected] stays within the four
     * entries.
     */
    private int selected = 0;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        notifyDataSetChanged();
    }

    public int getSelectedMaskRes() {
        return masks[selected];
    }

    public int getSelectedPosition() {
        return selected;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        MaskImageView image = new MaskImageView(parent.getContext());
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MaskForegroundImageView outline = new MaskForegroundImageView(parent.getContext());
        // The outline is added second, so it draws over the masked image.
        frame.addView(outline, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(frame, image, outline);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.image.setImageBitmap(bitmap);
        holder.image.setMaskRes(masks[position]);
        holder.outline.setMaskRes(masks[position]);
        // A tile is ringed by giving it an orange background; the full-size children cover its
        // middle.
        holder.itemView.setBackgroundColor(position == selected ? Color.parseColor("#FF7A2F") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens; a holder that is leaving the list reports
            // NO_POSITION and the tap is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int last = selected;
            selected = pos;
            // The old selection is always a real row here, so refreshing it clears its background
            // before the new one is coloured.
            notifyItemChanged(last);
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemClick(masks[pos], pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return masks.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final MaskImageView image;
        final MaskForegroundImageView outline;

        Holder(FrameLayout itemView, MaskImageView image, MaskForegroundImageView outline) {
            super(itemView);
            this.image = image;
            this.outline = outline;
        }
    }
}
