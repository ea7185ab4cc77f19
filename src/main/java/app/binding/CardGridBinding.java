/*
 * Binds an already inflated grid card layout and keeps typed references to its children. bind
 * looks up nineteen children by id in a fixed order, stops at the first one that is absent and
 * reports it, and otherwise passes them all to the private constructor along with the root. There
 * is no inflate method, so the caller must inflate the layout itself and pass its root to bind.
 * Every public field is final and non-null once bind returns.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.bratelio.sticker.R;

public final class CardGridBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialCardView card;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final View divider;

    /**
     * Filled from R.id.icon_3 in bind, not from an id of the same name.
     */
    @NonNull
    public final ImageView badge;

    /**
     * Held like any other child; the binding does not change which views this Flow references.
     */
    @NonNull
    public final Flow flow;

    /**
     * imageOne to imageFive and img1 to img5 are ten separate SimpleDraweeView fields taken from
     * ten distinct ids. A caller loading images must use the set that matches the views it wants
     * to fill.
     */
    @NonNull
    public final SimpleDraweeView imageFive;

    @NonNull
    public final SimpleDraweeView imageFour;

    @NonNull
    public final SimpleDraweeView imageOne;

    @NonNull
    public final SimpleDraweeView imageThree;

    @NonNull
    public final SimpleDraweeView imageTwo;

    @NonNull
    public final AppCompatTextView subtitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final SimpleDraweeView img1;

    @NonNull
    public final SimpleDraweeView img2;

    @NonNull
    public final SimpleDraweeView img3;

    @NonNull
    public final SimpleDraweeView img4;

    @NonNull
    public final SimpleDraweeView img5;

    @NonNull
    public final ImageView lock;

    @NonNull
    public final ImageView moreBtn;

    /**
     * The parameter order here differs from the lookup order in bind. The constructor is private
     * and called only from bind, so when a view is added, the argument list in bind must follow
     * this order and not the lookup order.
     */
    private CardGridBinding(@NonNull final FrameLayout rootView,
            @NonNull final MaterialCardView card, @NonNull final FrameLayout container,
            @NonNull final View divider, @NonNull final ImageView badge, @NonNull final Flow flow,
            @NonNull final SimpleDraweeView imageFive, @NonNull final SimpleDraweeView imageFour,
            @NonNull final SimpleDraweeView imageOne, @NonNull final SimpleDraweeView imageThree,
            @NonNull final SimpleDraweeView imageTwo, @NonNull final AppCompatTextView subtitle,
            @NonNull final TextView title, @NonNull final SimpleDraweeView img1, @NonNull final SimpleDraweeView img2, @NonNull final SimpleDraweeView img3, @NonNull final SimpleDraweeView img4, @NonNull final SimpleDraweeView img5, @NonNull final ImageView lock, @NonNull final ImageView moreBtn) {
        this.rootView = rootView;
        this.card = card;
        this.container = container;
        this.divider = divider;
        this.badge = badge;
        this.flow = flow;
        this.imageFive = imageFive;
        this.imageFour = imageFour;
        this.imageOne = imageOne;
        this.imageThree = imageThree;
        this.imageTwo = imageTwo;
        this.subtitle = subtitle;
        this.title = title;
        this.img1 = img1;
        this.img2 = img2;
        this.img3 = img3;
        this.img4 = img4;
        this.img5 = img5;
        this.lock = lock;
        this.moreBtn = moreBtn;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardGridBinding bind(@NonNull final View rootView) {
        int id;
        // Lookups stop at the first miss. If flow and lock were both missing, only flow is
        // reported, because it is checked second while lock is checked eighteenth of the nineteen.
        missingId: {
            id = R.id.card;
            MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.flow;
            Flow flow = ViewBindings.findChildViewById(rootView, id);
            if (flow == null) {
                break missingId;
            }

            id = R.id.image_five;
            SimpleDraweeView imageFive = ViewBindings.findChildViewById(rootView, id);
            if (imageFive == null) {
                break missingId;
            }

            id = R.id.image_four;
            SimpleDraweeView imageFour = ViewBindings.findChildViewById(rootView, id);
            if (imageFour == null) {
                break missingId;
            }

            id = R.id.image_one;
            SimpleDraweeView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            id = R.id.image_three;
            SimpleDraweeView imageThree = ViewBindings.findChildViewById(rootView, id);
            if (imageThree == null) {
                break missingId;
            }

            id = R.id.image_two;
            SimpleDraweeView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            id = R.id.icon_3;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.divider;
            // Typed as plain View, so any view type under R.id.divider satisfies this lookup.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.subtitle;
            // findChildViewById is generic, so the cast to AppCompatTextView happens at this
            // assignment. A view of another type under R.id.subtitle throws ClassCastException
            // here instead of the missing-view error.
            AppCompatTextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.img1;
            SimpleDraweeView img1 = ViewBindings.findChildViewById(rootView, id);
            if (img1 == null) {
                break missingId;
            }

            id = R.id.img2;
            SimpleDraweeView img2 = ViewBindings.findChildViewById(rootView, id);
            if (img2 == null) {
                break missingId;
            }

            id = R.id.img3;
            SimpleDraweeView img3 = ViewBindings.findChildViewById(rootView, id);
            if (img3 == null) {
                break missingId;
            }

            id = R.id.img4;
            SimpleDraweeView img4 = ViewBindings.findChildViewById(rootView, id);
            if (img4 == null) {
                break missingId;
            }

            id = R.id.img5;
            SimpleDraweeView img5 = ViewBindings.findChildViewById(rootView, id);
            if (img5 == null) {
                break missingId;
            }

            id = R.id.lock;
            ImageView lock = ViewBindings.findChildViewById(rootView, id);
            if (lock == null) {
                break missingId;
            }

            id = R.id.more_btn;
            ImageView moreBtn = ViewBindings.findChildViewById(rootView, id);
            if (moreBtn == null) {
                break missingId;
            }

            // Reached only when all nineteen lookups return non-null, so a missing child is always
            // reported before a wrong root type can surface.
            return new CardGridBinding((FrameLayout) rootView, card, container, divider, badge,
                    flow, imageFive, imageFour, imageOne, imageThree, imageTwo, subtitle, title, img1, img2, img3, img4, img5, lock, moreBtn);
        }
        // The numeric id is turned into its resource name through the root's Resources, so the
        // message shows a readable id instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
