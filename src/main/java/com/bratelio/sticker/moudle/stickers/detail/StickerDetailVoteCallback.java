package com.bratelio.sticker.moudle.stickers.detail;

/**
 * Receives the vote a user taps on the sticker detail's vote bar (StickerExpandInteractiveBar,
 * UpLikeDownPanel).
 */
public interface StickerDetailVoteCallback {

    enum VoteAction {
        UP,
        DOWN,
        LIKE
    }

    void onVote(VoteAction action);
}
