/*
 * List row that renders an ad into a container and skips the work when the same ad info is bound
 * again. It tells ads apart by the ad info's hash code.
 */
package app.sticker4;

import app.pack.viewholder.BasePackViewHolder;

import android.view.View;
import android.view.ViewGroup;

import app.ads2.AdRenderer;

import ads.model.AdInfo;
import ads.model.AdWrapper;

public class StickerItemViewHolder extends BasePackViewHolder {
    private ViewGroup container;
    private int boundItemHash;

    public StickerItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(2131361926);
    }

    public void bind(AdWrapper wrapper) {
        // A repeat bind whose ad info has the same hash keeps the current views; any other bind
        // clears the container first.
        if (wrapper == null || isSameItem(wrapper)) return;
        container.removeAllViews();
        AdInfo info = wrapper.getAdInfo();
        // Without ad info the row stays empty and the remembered hash is cleared to 0, so the
        // previous ad no longer counts as bound.
        if (info == null) { boundItemHash = 0; return; }
        AdRenderer.renderInto(container.getContext(), container, null, wrapper, info.getPid());
        rememberItem(wrapper);
    }

    private boolean isSameItem(AdWrapper wrapper) {
        return wrapper != null && wrapper.getAdInfo() != null && wrapper.getAdInfo().hashCode() == boundItemHash;
    }

    private void rememberItem(AdWrapper wrapper) {
        if (wrapper != null && wrapper.getAdInfo() != null) {
            boundItemHash = wrapper.getAdInfo().hashCode();
        }
    }
}
