/*
 * Shows a row of round colour swatches drawn in code rather than inflated from a layout. setColors
 * replaces the list and rebinds every row. The selected index is kept in the adapter: each Swatch
 * only gets the colours and a selected flag copied in at bind time, and onDraw paints from those
 * fields. A tap refreshes the old and the new row so that only one ring shows. It then passes the
 * tapped GradientColors and its position to the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.maker.textedit.GradientColors;

/**
 * A row of colour swatches (plain colours and gradients) for the text editors; a tap selects a
 * swatch and reports its colours and position.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

    /** How the row is used: ANIM for the animated text editors. */
    public enum Mode {
        ANIM
    }

    public interface OnColorSelectListener {
        void onColorSelected(GradientColors colors, int position);
    }

    private final Mode mode;
    private final List<GradientColors> colors = new ArrayList<>();
    private OnColorSelectListener listener;
    /**
     * -1 means nothing is selected. setColors does not reset it, so after a new list the same
     * index is still ringed if that row exists.
     */
    private int selected = -1;

    public ColorAdapter(Mode mode) {
        this.mode = mode;
    }

    public void setColors(List<GradientColors> colors) {
        this.colors.clear();
        // A null list simply empties the row.
        if (colors != null) {
            this.colors.addAll(colors);
        }
        notifyDataSetChanged();
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 40 dp in pixels: at density 2.0 this is 80 px, so every swatch is a fixed 80×80 square.
        int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        Swatch swatch = new Swatch(parent.getContext());
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Swatch swatch = (Swatch) holder.itemView;
        swatch.colors = colors.get(position);
        swatch.selected = position == selected;
        // The view is reused and only its fields change, with no layout change, so without
        // invalidate a recycled swatch could keep drawing the old colours.
        swatch.invalidate();
        swatch.setOnClickListener(v -> {
            // The position is read at tap time rather than the bound one because rows can move
            // after binding. NO_POSITION means the holder is being removed, so the tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int last = selected;
            selected = pos;
            // Skipped while nothing was selected, since -1 is not a row that can be refreshed.
            if (last >= 0) {
                notifyItemChanged(last);
            }
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onColorSelected(colors.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /** A round swatch filled with the colour or gradient, ringed when selected. */
    private static class Swatch extends View {
        GradientColors colors;
        boolean selected;
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

        Swatch(Context context) {
            super(context);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(Color.parseColor("#FF7A2F"));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (colors == null) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The radius is 75% of the half-size, so an 80 px view gets a 30 px disc, leaving room
            // for the ring drawn further out.
            float r = Math.min(cx, cy) * 0.75f;
            // More than one colour gets a gradient shader sized to the view. A single colour
            // clears any shader left from an earlier binding, because a set shader would override
            // setColor.
            if (colors.getColors().length > 1) {
                fill.setShader(colors.createShader(getWidth(), getHeight()));
            } else {
                fill.setShader(null);
                fill.setColor(colors.getFirstColor());
            }
            canvas.drawCircle(cx, cy, r, fill);
            if (selected) {
                // The stroke is 12% of the half-size and is centred on a radius of 92%. At 80 px
                // that is a 4.8 px ring around a 36.8 px radius, so it reaches about 39.2 px and
                // stays inside the view.
                ring.setStrokeWidth(Math.min(cx, cy) * 0.12f);
                canvas.drawCircle(cx, cy, Math.min(cx, cy) * 0.92f, ring);
            }
        }
    }
}
