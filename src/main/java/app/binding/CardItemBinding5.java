/*
 * Binds the card content item layout. bind takes an already inflated CardView root and finds
 * sixteen required child views by ID: four ITextView texts, a duration TextView, several images
 * and icons, an ad frame, an overlay view, inner layouts and a nested CardView. It passes them all
 * to the private constructor. No inflate method is offered, so callers inflate the layout
 * themselves and then call bind. A missing child stops the lookup with a NullPointerException
 * naming that ID, and a root of another type fails the CardView cast.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uikit.widget.ITextView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

/**
 * 卡片内容项布局，包含封面、标题、副标题、footer 等信息。
 */
public final class CardItemBinding5 implements ViewBinding {
    /**
     * The bound root, returned by getRoot; kept private, unlike the child views.
     */
    private final CardView root;

    public final ITextView titleText;

    public final LinearLayout contentLayout;

    public final ImageView thumbImage;

    public final ITextView subtitleText;

    public final TextView durationText;

    public final RectFrameLayout adFrame;

    public final ImageView badgeImage;

    public final AppCompatImageView playIcon;

    public final View overlayView;

    public final ImageView coverImage;

    /**
     * A CardView found under the root with ID card_frame. It is a separate view from root, which
     * is the outer CardView passed to bind.
     */
    public final CardView cardFrame;

    public final AppCompatImageView moreIcon;

    public final ConstraintLayout infoLayout;

    public final ITextView actionText;

    public final SimpleDraweeView avatarImage;

    public final ITextView footerText;

    /**
     * Only bind calls this constructor, after every argument has been checked for null, so each
     * field is non-null once an instance exists.
     */
    private CardItemBinding5(CardView root, ITextView titleText, LinearLayout contentLayout,
            ImageView thumbImage, ITextView subtitleText, TextView durationText,
            RectFrameLayout adFrame, ImageView badgeImage, AppCompatImageView playIcon,
            View overlayView, ImageView coverImage, CardView cardFrame,
            AppCompatImageView moreIcon, ConstraintLayout infoLayout, ITextView actionText,
            SimpleDraweeView avatarImage, ITextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.thumbImage = thumbImage;
        this.subtitleText = subtitleText;
        this.durationText = durationText;
        this.adFrame = adFrame;
        this.badgeImage = badgeImage;
        this.playIcon = playIcon;
        this.overlayView = overlayView;
        this.coverImage = coverImage;
        this.cardFrame = cardFrame;
        this.moreIcon = moreIcon;
        this.infoLayout = infoLayout;
        this.actionText = actionText;
        this.avatarImage = avatarImage;
        this.footerText = footerText;
    }

    @Override
    public CardView getRoot() {
        return root;
    }

    /**
     * Lookups follow a fixed order, tv_card_name first and tv_card_footer last, and only the first
     * absent ID in that order is reported. For example, a layout lacking both iv_badge and
     * btn_more fails with a message naming iv_badge.
     */
    public static CardItemBinding5 bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.tv_card_name;
            // The generic lookup result is cast on assignment, so a view of another class under
            // this ID throws ClassCastException here rather than yielding null.
            ITextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.card_content;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.iv_thumb;
            ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbImage == null) {
                break missingId;
            }

            id = R.id.tv_card_desc;
            ITextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_card_duration;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.ad_frame;
            RectFrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
            if (adFrame == null) {
                break missingId;
            }

            id = R.id.iv_badge;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.iv_play;
            AppCompatImageView playIcon = ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            // mode_mask is bound as a plain View, so any view class is accepted under this ID.
            id = R.id.mode_mask;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }

            id = R.id.cover_img;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.card_frame;
            CardView cardFrame = ViewBindings.findChildViewById(rootView, id);
            if (cardFrame == null) {
                break missingId;
            }

            id = R.id.btn_more;
            AppCompatImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
            if (moreIcon == null) {
                break missingId;
            }

            id = R.id.card_info;
            ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = R.id.tv_card_action;
            ITextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            // ll_avatar must be a SimpleDraweeView, or the assignment throws a cast error.
            id = R.id.ll_avatar;
            SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.tv_card_footer;
            ITextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter list. Four arguments are
            // ITextView, three ImageView and two AppCompatImageView, so a swap among them would
            // compile but bind the wrong view.
            return new CardItemBinding5((CardView) rootView, titleText, contentLayout, thumbImage,
                    subtitleText, durationText, adFrame, badgeImage, playIcon, overlayView,
                    coverImage, cardFrame, moreIcon, infoLayout, actionText, avatarImage,
                    footerText);
        }
        // Control falls here only through a break; the successful path has already returned inside
        // the labeled block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
