/*
 * A circular vote control: an outer ring around an inner round button, next to a group of up, down
 * and like buttons. resetState restores the full layout and then either collapses straight to the
 * chosen vote or arms a one-second auto-fold. A button tap reports the vote through the callback
 * and collapses the group to that button. Tapping the inner round switches between hideBar, which
 * shrinks and fades the group out through HideAnimatorListener and FoldEndListener, and showBar,
 * which reverses it. The folded and foldComplete flags, shared with those listeners, decide which
 * steps run, and the baseline sizes used by every animation are captured on the first layout.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratetia.personal.R;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 交互控件
 */
public class StickerExpandInteractiveBar extends FrameLayout {

    /**
     * HIDE makes resetState hide the whole view, and DEFAULT shows all three buttons and is the
     * only state that arms the auto-fold.
     */
    public enum VoteState {
        DEFAULT,
        UP,
        LIKE,
        DOWN,
        HIDE
    }

    ImageView internalRound;
    private ImageView externalRound;
    ViewGroup buttonGroup;
    private ImageView upButton;
    private ImageView likeButton;
    private ImageView downButton;
    private StickerDetailVoteCallback voteCallback;


    /**
     * 39 dp in pixels, rounded, e.g. 78 at density 2 (78.5 truncated); this is the group's width
     * once it is folded or collapsed to one button.
     */
    private final int foldedWidth = (int) (39 * getResources().getDisplayMetrics().density + 0.5f);
    /**
     * 48 dp in pixels, the distance the group slides left as it fades out and slides back right
     * when it returns.
     */
    final int shiftOffset = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
    /**
     * These baselines are zero until onLayout fills them from the first measured layout, and every
     * animation scales relative to them.
     */
    private int externalRoundSize = 0;
    private int internalRoundSize = 0;
    private int buttonGroupWidth = 0;
    private int groupPadding = 0;
    private float groupStartX = 0;
    /**
     * Filled by addButton in the order up, down, like, and shared with the listener classes so
     * they can hide the buttons.
     */
    final List<View> buttons = new ArrayList<>();


    /**
     * folded means the group is shrunk away or is shrinking, and foldComplete means a vote
     * collapse has finished; only resetState clears foldComplete, while showBar or resetState
     * clears folded.
     */
    boolean folded = false;
    boolean foldComplete = false;

    private VoteState state = VoteState.DEFAULT;
    /**
     * The last state passed to resetState, used only to skip a repeated DEFAULT reset.
     */
    private VoteState lastState;
    /**
     * Kept as a single instance so that removeCallbacks can cancel the pending postDelayed
     * auto-fold.
     */
    private final Runnable autoFoldRunnable = this::autoFold;


    public StickerExpandInteractiveBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * Runs one second after a DEFAULT reset; because showAfter is true, the bar comes back 200 ms
     * after the fold ends.
     */
    private void autoFold() {
        hideBar(true);
    }

    /**
     * Sets the ring's side to externalRoundSize minus shrinkSize times the animated value, e.g. 60
     * - 30 × 0.6 = 42 px at the end of the 0→1→0.6 curve.
     */
    private void scaleExternalRound(int shrinkSize, ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        externalRound.getLayoutParams().height = (int) (externalRoundSize - shrinkSize * ratio);
        externalRound.getLayoutParams().width = (int) (externalRoundSize - shrinkSize * ratio);
        externalRound.requestLayout();
    }

    /**
     * Narrows the group from its captured full width by shrinkSize times the animated value, so at
     * 1 the group is foldedWidth wide.
     */
    private void shrinkButtonGroup(int shrinkSize, ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        buttonGroup.getLayoutParams().width = (int) (buttonGroupWidth - shrinkSize * ratio);
        buttonGroup.requestLayout();
    }

    /**
     * Inflating into this view makes root this layout. The inner round toggles fold and show, and
     * each button is registered for clicks.
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(R.layout.sticker_expand_interactive_bar, this);
        externalRound = root.findViewById(R.id.external_round);
        buttonGroup = root.findViewById(R.id.btn_group);
        upButton = root.findViewById(R.id.up_btn);
        likeButton = root.findViewById(R.id.like_btn);
        downButton = root.findViewById(R.id.down_btn);
        internalRound = root.findViewById(R.id.internal_round);
        internalRound.setOnClickListener(this::onInternalRoundClick);
        addButton(upButton);
        addButton(downButton);
        addButton(likeButton);
    }

    /**
     * The first argument is the button captured in addButton, and its id picks the vote. state
     * changes only when a callback is set; without one it keeps its old value, and if that is
     * DEFAULT, collapseBar returns early after the other buttons are already hidden.
     */
    private void onButtonClick(View buttonGroup, View button) {
        if (voteCallback != null) {
            int id = buttonGroup.getId();
            if (id == R.id.up_btn) {
                state = VoteState.UP;
                voteCallback.onVote(StickerDetailVoteCallback.VoteAction.UP);
            } else if (id == R.id.down_btn) {
                state = VoteState.DOWN;
                voteCallback.onVote(StickerDetailVoteCallback.VoteAction.DOWN);
            } else if (id == R.id.like_btn) {
                state = VoteState.LIKE;
                voteCallback.onVote(StickerDetailVoteCallback.VoteAction.LIKE);
            }
        }
        // Cancels any pending auto-fold so it cannot start a second animation on top of the
        // collapse.
        removeCallbacks(autoFoldRunnable);
        selectAndCollapse(buttonGroup);
    }

    private void addButton(View button) {
        buttons.add(button);
        button.setOnClickListener(v -> onButtonClick(button, v));
    }

    private void selectAndCollapse(View button) {
        showOnly(button);
        collapseBar();
    }

    /**
     * Shrinks the bar down to the selected button once a vote has been made.
     */
    private void collapseBar() {
        // An already collapsed bar, or a state with no selected button, is left as it is.
        if (foldComplete) {
            return;
        }
        if (state == VoteState.DEFAULT || state == VoteState.HIDE) {
            return;
        }
        internalRound.setClickable(false);
        // The ring curve runs 0 → 1 → 0.6, so the ring shrinks down to the inner round's size and
        // then springs back to 40% of the gap.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1, 0.6f);
        int roundShrink = externalRoundSize - internalRoundSize;
        int selectedWidth = foldedWidth;
        // The group's shrink from full width to one button's slot, e.g. 240 - 78 = 162 px.
        int groupShrink = buttonGroupWidth - selectedWidth;
        valueAnimator.addUpdateListener(valueAnimator1 -> scaleExternalRound(roundShrink, valueAnimator1));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, 1);
        valueAnimator2.addUpdateListener(valueAnimator1 -> shrinkButtonGroup(groupShrink, valueAnimator1));
        valueAnimator2.setDuration(500);
        valueAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.log("StickerExpandInteractiveBar", "tapToFold");
                // The buttons stay disabled after the collapse, and only resetState makes them
                // clickable again.
                for (View button : buttons) {
                    button.setClickable(false);
                }
                // Padding stays at zero from here on, because expandBar restores it only while
                // foldComplete is false.
                buttonGroup.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The second stage starts when the width shrink ends: over 500 ms the group
                // shrinks to half size, slides left by shiftOffset and fades out.
                final ViewPropertyAnimator propertyAnimator = buttonGroup.animate();
                propertyAnimator
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .translationXBy(-shiftOffset)
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The inner round becomes tappable again only after both stages,
                                // and foldComplete now makes showBar show just the chosen button.
                                internalRound.setClickable(true);
                                foldComplete = true;
                                folded = true;
                                propertyAnimator.setListener(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Both animators run side by side for 500 ms, and only the ring animator uses the
        // decelerate curve.
        valueAnimator2.start();
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    private void foldBar() {
        hideBar(false);
    }

    /**
     * Folds the bar; when showAfter is set it is expanded again shortly afterwards.
     */
    private void hideBar(boolean showAfter) {
        // Folding twice is ignored; folded is set when HideAnimatorListener's width stage ends or
        // when a vote collapse finishes.
        if (folded) {
            return;
        }
        // Disabled during the fold, and FoldEndListener turns it back on.
        internalRound.setClickable(false);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1, 0.6f);
        int roundShrink = externalRoundSize - internalRoundSize;
        // Starts from the group's current layout width rather than buttonGroupWidth, so a group
        // already at foldedWidth gets a shrink of zero.
        int groupWidth = buttonGroup.getLayoutParams().width;
        int groupShrink = groupWidth - foldedWidth;
        valueAnimator.addUpdateListener(valueAnimator1 -> scaleExternalRoundOnFold(roundShrink, valueAnimator1));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, 1);
        valueAnimator2.addUpdateListener(valueAnimator1 -> updateButtonGroupWidth(groupWidth, groupShrink, valueAnimator1));
        valueAnimator2.setDuration(500);
        valueAnimator2.addListener(new HideAnimatorListener(this, showAfter));
        valueAnimator2.start();
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Acts only while folded, and is package-visible so that FoldEndListener can post it.
     */
    final void showBar() {
        if (!folded) {
            return;
        }
        internalRound.setClickable(false);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        int roundExpand = externalRoundSize - internalRoundSize;
        int groupWidth = buttonGroup.getLayoutParams().width;
        // The target width is the full group when there is no vote and one button's slot
        // otherwise; e.g. going from 78 px back to 240 px gives a groupExpand of 162.
        int groupExpand = (state == VoteState.DEFAULT ? buttonGroupWidth : foldedWidth) - groupWidth;
        valueAnimator.addUpdateListener(valueAnimator1 -> expandBar(roundExpand, groupWidth, groupExpand, valueAnimator1));
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.log("StickerExpandInteractiveBar", "fullShow");
                // After a vote collapse, the chosen button is shown from the start of the
                // expansion; otherwise the buttons' visibility is set only when the slide-in ends.
                if (foldComplete) {
                    showState(state);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                folded = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
        // Runs alongside the width animation and undoes the fold's scale, left shift and fade.
        final ViewPropertyAnimator propertyAnimator = buttonGroup.animate();
        propertyAnimator.scaleX(1f)
                .scaleY(1f)
                .translationXBy(shiftOffset)
                .alpha(1f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showState(state);
                        internalRound.setClickable(true);
                        propertyAnimator.setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public void setStickerDetailVoteCallback(StickerDetailVoteCallback voteCallback) {
        this.voteCallback = voteCallback;
    }

    /**
     * Uses the same arithmetic as scaleExternalRound and drives the ring during hideBar.
     */
    private void scaleExternalRoundOnFold(int shrinkSize, ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        externalRound.getLayoutParams().height = (int) (externalRoundSize - shrinkSize * ratio);
        externalRound.getLayoutParams().width = (int) (externalRoundSize - shrinkSize * ratio);
        externalRound.requestLayout();
    }

    /**
     * The width goes from groupWidth down to groupWidth - groupShrink, which is foldedWidth, as
     * the animated value reaches 1.
     */
    private void updateButtonGroupWidth(int groupWidth, int groupShrink, ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        buttonGroup.getLayoutParams().width = (int) (groupWidth - groupShrink * ratio);
        buttonGroup.requestLayout();
    }

    /**
     * Grows the ring from the inner round's size up to externalRoundSize, and the group from
     * groupWidth by groupExpand, both at the same animated value.
     */
    private void expandBar(int roundExpand, int groupWidth, int groupExpand, ValueAnimator valueAnimator) {
        float ratio = (float) valueAnimator.getAnimatedValue();
        externalRound.getLayoutParams().height = (int) (internalRoundSize + roundExpand * ratio);
        externalRound.getLayoutParams().width = (int) (internalRoundSize + roundExpand * ratio);
        buttonGroup.getLayoutParams().width = (int) (groupWidth + groupExpand * ratio);
        buttonGroup.requestLayout();
        externalRound.requestLayout();
        // Padding is restored only when the bar was not collapsed to a vote.
        if (!foldComplete) {
            buttonGroup.setPadding((int) ratio * groupPadding, 0, (int) ratio * groupPadding, 0);
        }
    }

    private void onInternalRoundClick(View view) {
        if (folded) {
            showBar();
        } else {
            foldBar();
        }
    }

    /**
     * Keeps the given view visible and hides every other registered button; a view that is not in
     * the list leaves all of them hidden.
     */
    private void showOnly(View view) {
        for (View button : buttons) {
            button.setVisibility(button == view ? VISIBLE : GONE);
        }
    }

    /**
     * UP, DOWN and LIKE show just their own button, DEFAULT shows all of them, and HIDE changes
     * nothing.
     */
    private void showState(VoteState state) {
        View showView;
        switch (state) {
            case UP:
                showView = upButton;
                break;
            case DOWN:
                showView = downButton;
                break;
            case LIKE:
                showView = likeButton;
                break;
            case DEFAULT:
                for (View button : buttons) {
                    button.setVisibility(VISIBLE);
                }
                return;
            default:
                return;
        }
        showOnly(showView);
    }

    /**
     * Restores the full, unfolded layout from the captured baselines and then applies the new
     * state. A repeated DEFAULT is skipped so its auto-fold timer is not restarted, but any other
     * state resets and reruns the collapse, even when it repeats.
     */
    public void resetState(VoteState state) {
        Logger.log("StickerExpandInteractiveBar", "resetState: state=" + state);
        if (this.lastState != null && this.lastState == state && this.lastState == VoteState.DEFAULT) {
            return;
        }
        this.lastState = state;
        removeCallbacks(autoFoldRunnable);
        setVisibility(state == VoteState.HIDE ? View.GONE : VISIBLE);
        buttonGroup.setAlpha(1);
        buttonGroup.setScaleX(1);
        buttonGroup.setScaleY(1);
        // setX with the captured start position undoes the translation that a fold leaves behind.
        buttonGroup.setX(groupStartX);
        buttonGroup.getLayoutParams().width = buttonGroupWidth;
        buttonGroup.requestLayout();
        externalRound.getLayoutParams().width = externalRoundSize;
        externalRound.getLayoutParams().height = externalRoundSize;
        externalRound.requestLayout();
        foldComplete = false;
        folded = false;
        this.state = state;
        for (View button : buttons) {
            button.setVisibility(VISIBLE);
            button.setClickable(true);
        }
        switch (state) {
            case UP:
                selectAndCollapse(upButton);
                break;
            case DOWN:
                selectAndCollapse(downButton);
                break;
            case LIKE:
                selectAndCollapse(likeButton);
                break;
            case DEFAULT:
                // Folds automatically after one second unless a vote or another reset cancels it
                // first.
                postDelayed(autoFoldRunnable, 1000L);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each baseline is captured once, from the first layout where it is non-zero, and later
        // layouts, including those the animations trigger, leave it unchanged.
        if (externalRoundSize == 0) {
            externalRoundSize = externalRound.getWidth();
        }
        if (internalRoundSize == 0) {
            internalRoundSize = internalRound.getWidth();
        }
        if (buttonGroupWidth == 0) {
            buttonGroupWidth = buttonGroup.getWidth();
        }
        if (groupPadding == 0) {
            groupPadding = buttonGroup.getPaddingLeft();
        }
        if (groupStartX == 0) {
            groupStartX = buttonGroup.getX();
        }
    }
}
