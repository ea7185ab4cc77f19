/*
 * Wraps a CommonFooterView and turns the numeric state of the footer's PickerState into footer
 * transitions. Footer button events go out to the FeedCallback either as onRetry or as numbered
 * onFooterAction codes.
 */
package com.bratelio.sticker.feed;

import feed.items.PickerState;

import android.view.View;

import androidx.annotation.NonNull;

public class FooterViewHolder extends FeedViewHolder {

    private CommonFooterView footerView;

    /**
     * Starts at -1, outside the 0 to 5 cases that bind switches on, so the first bind with any of
     * those states passes the change check.
     */
    private int lastState = -1;

    public FooterViewHolder(@NonNull View itemView, FeedCallback callback) {
        super(itemView);
        this.footerView = (CommonFooterView) itemView;
        this.callback = callback;
        // The footer starts in error mode until bind replaces this with the state's isEnabled
        // value.
        footerView.setHasError(true);
        // Event mapping: the retry button sends onFooterAction(1), the load-more button sends
        // onRetry, and reload from the error state sends onFooterAction(3). The callback field is
        // read when the event fires, so a null callback drops the event.
        footerView.setCallback(new CommonFooterView.FooterCallback() {
            @Override
            public void onRetry() {
                FeedCallback callback = FooterViewHolder.this.callback;
                if (callback == null) {
                    return;
                }
                callback.onFooterAction(1);
            }

            @Override
            public void onLoadMore() {
                FeedCallback callback = FooterViewHolder.this.callback;
                if (callback == null) {
                    return;
                }
                callback.onRetry();
            }

            @Override
            public void onReload() {
                FeedCallback callback = FooterViewHolder.this.callback;
                if (callback == null) {
                    return;
                }
                callback.onFooterAction(3);
            }
        });
    }

    @Override
    public void bind(@NonNull PickerState holderState) {
        // The footer is only redrawn when the state differs from the last bound one, when it
        // differs from the state's previous value, or on every bind while the last state is 0. For
        // example, binding state 2 again with lastState 2 and previous state 2 does nothing.
        if (holderState.getState() != lastState || holderState.getState() != holderState.getPreviousState() || lastState == 0){
            holderState.resetPreviousState();
            lastState = holderState.getState();
            // State 1 also reports onFooterAction(2) before the footer view changes.
            if (holderState.getState() == 1){
                if (callback != null) {
                    callback.onFooterAction(2);
                }
            }
            // The state's enabled flag, set by LoadMoreAdapter.setLoading, decides whether
            // showFooterState takes the error branch.
            footerView.setHasError(holderState.isEnabled());
            switch (holderState.getState()) {
                case 0: {
                    footerView.resetViews();
                    break;
                }
                case 2: {
                    Object item = getBindingAdapter();
                    // While the list has no items, the loading state clears the footer instead of
                    // showing a spinner.
                    if (item instanceof HeaderFooterAdapter && ((HeaderFooterAdapter) item).isItemsEmpty()) {
                        footerView.resetViews();
                        break;
                    }
                    footerView.showLoading();
                    break;
                }
                case 1:
                case 3: {
                    footerView.hideLoadingThenShowLoadMore();
                    break;
                }
                case 4:
                    footerView.hideLoadingThenShowState();
                    break;
                case 5:
                    footerView.resetViews();
                    break;
            }
        }
    }

}
