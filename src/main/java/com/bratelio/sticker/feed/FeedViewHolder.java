/*
 * Base holder for feed rows: bind does nothing here, and subclasses override it to react to a
 * PickerState, using the protected callback to report retry and footer actions.
 */
package com.bratelio.sticker.feed;

import feed.items.PickerState;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FeedViewHolder extends RecyclerView.ViewHolder {

    protected FeedCallback callback;

    public FeedViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(@NonNull PickerState state) {
    }

    public interface FeedCallback {
        void onRetry();

        void onFooterAction(int action);
    }
}
