/*
 * Binds the item_card layout: a card with a photo, a title, a badge, four small icons and a frame
 * container, under a LinearLayout root. inflate creates the layout, adds it to the parent only
 * when attachToParent is true, and passes the root to bind. bind resolves nine children in a fixed
 * order and throws on the first one absent, naming its id. Otherwise it builds the binding, whose
 * final fields all point into that one view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.R;

public final class ItemCardBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView badge;

    /**
     * Taken from R.id.item_card in bind.
     */
    @NonNull
    public final CardView card;

    /**
     * Taken from R.id.item_container in bind.
     */
    @NonNull
    public final FrameLayout container;

    /**
     * iconOne to iconFour each come from their own id, icon_one to icon_four, and all four must be
     * present.
     */
    @NonNull
    public final ImageView iconFour;

    @NonNull
    public final ImageView iconOne;

    @NonNull
    public final ImageView iconThree;

    @NonNull
    public final ImageView iconTwo;

    @NonNull
    public final SimpleDraweeView photo;

    /**
     * Taken from R.id.item_title in bind.
     */
    @NonNull
    public final TextView title;

    /**
     * Parameters come in alphabetical field order, not lookup order; bind passes them in this
     * order, so a new field must be added in both places in matching position.
     */
    private ItemCardBinding2(@NonNull final LinearLayout rootView, @NonNull final ImageView badge,
            @NonNull final CardView card, @NonNull final FrameLayout container,
            @NonNull final ImageView iconFour, @NonNull final ImageView iconOne,
            @NonNull final ImageView iconThree, @NonNull final ImageView iconTwo,
            @NonNull final SimpleDraweeView photo, @NonNull final TextView title) {
        this.rootView = rootView;
        this.badge = badge;
        this.card = card;
        this.container = container;
        this.iconFour = iconFour;
        this.iconOne = iconOne;
        this.iconThree = iconThree;
        this.iconTwo = iconTwo;
        this.photo = photo;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCardBinding2 inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_card, parent, false);
        // A null parent with attachToParent true makes this call throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCardBinding2 bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // Lookup order sets which id the error reports. If both photo and badge were missing,
            // photo is named, since it is sixth and badge is ninth.
            id = R.id.item_card;
            CardView card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.icon_one;
            ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
            if (iconOne == null) {
                break missingId;
            }

            id = R.id.icon_two;
            ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
            if (iconTwo == null) {
                break missingId;
            }

            id = R.id.icon_three;
            ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
            if (iconThree == null) {
                break missingId;
            }

            id = R.id.icon_four;
            ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
            if (iconFour == null) {
                break missingId;
            }

            id = R.id.photo;
            SimpleDraweeView photo = ViewBindings.findChildViewById(rootView, id);
            if (photo == null) {
                break missingId;
            }

            id = R.id.item_container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.item_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.badge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            // The root is cast to LinearLayout here, after all nine lookups have passed.
            return new ItemCardBinding2((LinearLayout) rootView, badge, card, container, iconFour,
                    iconOne, iconThree, iconTwo, photo, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
