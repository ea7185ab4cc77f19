/*
 * List footer that switches between a loading spinner, a load-more button, a retry button and an
 * end-of-list marker. Callers set hasError and endReached first, then call showLoading,
 * hideLoadingThenShowLoadMore or hideLoadingThenShowState. Each of these starts with resetViews,
 * which hides everything and cancels the delayed step still waiting. That way only the latest
 * transition takes effect once its 300 ms delay ends. Button clicks and the error path report back
 * through FooterCallback.
 */
package com.bratelio.sticker.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.diversion.DiversionManager;

import core.AppContext;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;

public class CommonFooterView extends FrameLayout {

    private LoadingView loadingView;
    private boolean hasError;
    private View retryButton;
    private View endView;
    private View loadMoreButton;
    private FooterCallback callback;
    private boolean endReached;
    /**
     * The single delayed runnable posted by the hide methods, kept so resetViews can remove it
     * before it runs.
     */
    private Runnable pendingAction;

    public CommonFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_trending_footer, this);
        retryButton = findViewById(R.id.retry_button);
        endView = findViewById(R.id.list_end);
        loadingView = findViewById(R.id.loading);
        loadMoreButton = findViewById(R.id.load_more);

        retryButton.setOnClickListener(this::onRetryClick);
        loadMoreButton.setOnClickListener(this::onLoadMoreClick);
    }

    private void onRetryClick(View v) {
        if (callback != null) {
            callback.onRetry();
        }
    }

    private void onLoadMoreClick(View v) {
        if (callback != null) {
            callback.onLoadMore();
        }
    }

    private void showLoadMoreButton(){
        loadMoreButton.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
    }

    /**
     * Without an error, only the end marker is toggled, by endReached. With an error, the callback
     * is asked to reload, load-more is hidden and retry is shown or only kept in place, depending
     * on the package check.
     */
    private void showFooterState(){
        if (!hasError){
            if (endReached){
                endView.setVisibility(VISIBLE);
            } else {
                endView.setVisibility(GONE);
            }
        } else {
            if (callback != null) {
                callback.onReload();
            }
            loadMoreButton.setVisibility(GONE);
            // the retry button keeps its space but stays hidden when the GP-Link target is this app itself
            if (!TextUtils.equals(DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").getPackageName(), AppContext.get().getPackageName())) {
                retryButton.setVisibility(VISIBLE);
            } else {
                retryButton.setVisibility(INVISIBLE);
            }
        }
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    public void resetViews(){
        retryButton.setVisibility(GONE);
        endView.setVisibility(GONE);
        loadMoreButton.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        // Nothing is pending, so there is no callback to remove.
        if (pendingAction == null){
            return;
        }
        removeCallbacks(pendingAction);
        pendingAction = null;
    }

    public void hideLoadingThenShowLoadMore() {
        resetViews();
        loadingView.smoothToHide();
        // The runnable is stored before posting so that a resetViews within the next 300 ms
        // cancels it, and a later showLoading is not overwritten by a stale load-more button.
        postDelayed(pendingAction = this::showLoadMoreButton, 300  );
    }

    public void showLoading(){
        resetViews();
        // resetViews has just set the spinner to GONE, so it is made visible again before its show
        // animation starts.
        loadingView.setVisibility(VISIBLE);
        loadingView.smoothToShow();
    }

    public void hideLoadingThenShowState(){
        resetViews();
        loadingView.smoothToHide();
        postDelayed(pendingAction = this::showFooterState, 300);
    }

    public void setCallback(FooterCallback callback) {
        this.callback = callback;
    }

    public interface FooterCallback {
        void onRetry();

        void onLoadMore();

        void onReload();
    }
}
