/*
 * Holder for StickerPackTypeOne rows. StickerBaseAdapter creates it with the dash_item_pack_1
 * layout and binds it through bindData, together with the adapter's ItemActionListener. The
 * constructor looks up the title, description, image, label, count, time, badge and tag views once
 * so later binds can reuse them. findViewById gives null for any id missing from the inflated
 * layout.
 */
package sticker.list;

import android.view.View;
import android.widget.TextView;

import app.sticker.item.StickerPackTypeOne;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.internal.FlowLayout;
import com.bratelio.sticker.R;

public class StickerInfoViewHolder extends StickerBaseViewHolder {

    private TextView labelView;
    private TextView countView;
    private TextView badgeView;
    private TextView timeView;
    private TextView descView;
    private TextView titleView;
    private SimpleDraweeView imageView;
    private FlowLayout tagLayout;

    public StickerInfoViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        imageView = itemView.findViewById(R.id.image);
        labelView = itemView.findViewById(R.id.label);
        countView = itemView.findViewById(R.id.count);
        timeView = itemView.findViewById(R.id.time);
        badgeView = itemView.findViewById(R.id.badge);
        tagLayout = itemView.findViewById(R.id.tag_layout);
    }

    public void bindData(final StickerPackTypeOne item, final StickerBaseAdapter.ItemActionListener listener) {
        throw null;
    }
}
