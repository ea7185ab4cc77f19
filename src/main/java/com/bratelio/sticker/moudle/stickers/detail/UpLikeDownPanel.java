/*
 * A vote panel with up, down and like buttons inside a content box whose size is animated. A
 * button tap reports the vote, leaves only that button visible and narrows the box to
 * expandedWidth. onSlide shrinks the box away on a positive position and grows it back otherwise,
 * but does nothing once a vote has expanded it. resetState restores the captured full size,
 * position and margins; for a voted state it shows just that button and shrinks the box to nothing
 * one second later. The hidden and expanded flags keep onSlide from repeating or overriding these
 * animations.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratetia.personal.R;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UpLikeDownPanel extends FrameLayout {

    public enum PanelState {
        DEFAULT,
        UP,
        LIKE,
        DOWN,
        HIDE
    }

    private ViewGroup panelContent;
    private ViewGroup buttonGroup;
    private ImageView upButton;
    private ImageView likeButton;
    private ImageView downButton;
    private StickerDetailVoteCallback voteCallback;

    /**
     * 100 dp in pixels, e.g. 300 at density 3; this is the box width while one button is shown.
     */
    private final int expandedWidth = (int) (100 * getResources().getDisplayMetrics().density + 0.5f);
    private final TimeInterpolator interpolator = new AccelerateInterpolator();
    private final List<View> buttons = new ArrayList<>();
    /**
     * These baselines are read on the first layout where they are non-zero.
     */
    private int fullWidth = 0;
    private int fullHeight = 0;
    private int groupMargin = 0;


    /**
     * hidden means the box was shrunk away by onSlide or the state is HIDE, and expanded means a
     * vote is shown, which makes onSlide return early.
     */
    private boolean hidden;
    private boolean expanded;
    private float panelY;
    private final Runnable collapseRunnable = this::collapsePanel;

    public UpLikeDownPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    /**
     * The first argument is the registered button captured in addButton, and its id picks the vote
     * action; no state is stored here.
     */
    private void onButtonClick(View buttonGroup, View button) {
        if (voteCallback != null) {
            int id = buttonGroup.getId();
            if (id == R.id.up_btn) {
                voteCallback.onVote(StickerDetailVoteCallback.VoteAction.UP);
            } else if (id == R.id.down_btn) {
                voteCallback.onVote(StickerDetailVoteCallback.VoteAction.DOWN);
            } else if (id == R.id.like_btn) {
                voteCallback.onVote(StickerDetailVoteCallback.VoteAction.LIKE);
            }
        }
        expandToButton(buttonGroup);
    }

    private void addButton(View button) {
        buttons.add(button);
        button.setOnClickListener(v -> onButtonClick(button, v));
    }

    /**
     * The chosen button is disabled so a second tap cannot restart the shrink, and only resetState
     * makes it clickable again.
     */
    private void expandToButton(View button) {
        button.setClickable(false);
        for (View v : buttons) {
            v.setVisibility(v != button ? GONE : VISIBLE);
        }
        expanded = true;
        int w = panelContent.getLayoutParams().width;
        // The shrink is measured from the current width, e.g. 400 - 300 = 100 px over 400 ms.
        int s = w - expandedWidth;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(valueAnimator1 -> shrinkPanelWidth(w, s, valueAnimator1));
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    private void shrinkPanelWidth(int w, int s, ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = panelContent.getLayoutParams();
        layoutParams.width = (int) (w - s * ratio);
        // Once the width falls to the height, the height follows it, so the box never ends up
        // taller than it is wide.
        if (layoutParams.width <= layoutParams.height) {
            layoutParams.height = layoutParams.width;
        }
        requestLayout();
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.up_like_down_panel, this);
        panelContent = root.findViewById(R.id.panel_content);
        buttonGroup = root.findViewById(R.id.btn_group);
        upButton = root.findViewById(R.id.up_btn);
        likeButton = root.findViewById(R.id.like_btn);
        downButton = root.findViewById(R.id.down_btn);
        addButton(upButton);
        addButton(downButton);
        addButton(likeButton);
    }

    /**
     * Sets the width to fullWidth times the animated value; onSlide runs this from 1 to 0,
     * shrinking the box to nothing, and the height follows the width once it is the smaller of the
     * two.
     */
    private void growPanel(ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = panelContent.getLayoutParams();
        layoutParams.width = (int) (fullWidth * ratio);
        if (layoutParams.width <= layoutParams.height) {
            layoutParams.height = layoutParams.width;
        }
        panelContent.requestLayout();
    }

    /**
     * Grows the width from 0 to fullWidth while the height equals the width up to fullHeight, so
     * the box grows as a square until it reaches full height.
     */
    private void growPanelFull(ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = panelContent.getLayoutParams();
        layoutParams.width = (int) (fullWidth * ratio);
        layoutParams.height = layoutParams.width;
        if (layoutParams.width > fullHeight) {
            layoutParams.height = fullHeight;
        }
        panelContent.requestLayout();
    }

    /**
     * The width runs from expandedWidth down to 0 as the animated value falls from 1 to 0.
     */
    private void shrinkPanel(ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = panelContent.getLayoutParams();
        layoutParams.width = (int) (expandedWidth * ratio);
        if (layoutParams.width <= layoutParams.height) {
            layoutParams.height = layoutParams.width;
        }
        panelContent.requestLayout();
    }

    private void collapsePanel() {
        // No duration is set, so ValueAnimator's default of 300 ms applies.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.addUpdateListener(this::shrinkPanel);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.start();
    }

    /**
     * Jumps straight to the one-button width without animating, then schedules the collapse.
     */
    private void showState(View state) {
        panelContent.getLayoutParams().width = expandedWidth;
        panelContent.requestLayout();
        for (View button : buttons) {
            button.setVisibility(button == state ? VISIBLE : GONE);
        }
        scheduleCollapse();
    }

    private void scheduleCollapse() {
        // Posts the same Runnable instance, so removeCallbacks in resetState can cancel it.
        postDelayed(collapseRunnable, 1000L);
    }

    /**
     * Hides the panel while the position is positive and brings it back otherwise.
     */
    public void onSlide(float pos) {
        if (expanded) {
            return;
        }
        // Any position that is not positive, zero included, brings the panel back.
        if (pos > 0) {
            if (hidden) {
                return;
            }
            hidden = true;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
            valueAnimator.addUpdateListener(this::growPanel);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();
        } else {
            if (!hidden) {
                return;
            }
            hidden = false;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.addUpdateListener(this::growPanelFull);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (fullWidth == 0) {
            fullWidth = getWidth();
        }
        if (panelY == 0f) {
            panelY = getY();
        }
        if (fullHeight == 0) {
            fullHeight = getHeight();
        }
        if (groupMargin == 0) {
            groupMargin = ((FrameLayout.LayoutParams) buttonGroup.getLayoutParams()).leftMargin;
        }
    }

    public void resetState(PanelState state) {
        Logger.log("UpLikeDownPanel", "resetState: state=" + state);
        removeCallbacks(collapseRunnable);
        setVisibility(state == PanelState.HIDE ? View.GONE : VISIBLE);
        setAlpha(1);
        // setY with the captured position undoes any vertical move.
        setY(panelY);
        for (View button : buttons) {
            button.setVisibility(VISIBLE);
            button.setClickable(true);
        }
        // Both margins are set back to the left margin captured in onLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buttonGroup.getLayoutParams();
        layoutParams.setMarginStart(groupMargin);
        layoutParams.setMarginEnd(groupMargin);
        buttonGroup.setLayoutParams(layoutParams);
        panelContent.getLayoutParams().width = fullWidth;
        panelContent.getLayoutParams().height = fullHeight;
        panelContent.requestLayout();
        // DEFAULT and HIDE only keep the full layout, and the flags below are set after showState
        // has run.
        switch (state) {
            case UP:
                showState(upButton);
                break;
            case LIKE:
                showState(likeButton);
                break;
            case DOWN:
                showState(downButton);
                break;
        }
        hidden = state == PanelState.HIDE;
        // A voted state counts as expanded, so onSlide ignores the panel until the next reset.
        expanded = state == PanelState.UP || state == PanelState.DOWN || state == PanelState.LIKE;
    }

    public void setStickerDetailVoteCallback(StickerDetailVoteCallback voteCallback) {
        this.voteCallback = voteCallback;
    }
}
