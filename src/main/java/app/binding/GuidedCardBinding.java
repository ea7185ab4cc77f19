/*
 * Gives typed access to the guided_card layout: a ConstraintLayout root holding a card, images and
 * a guideline. inflate builds the tree and passes its root to bind. bind looks up five children by
 * id and casts the root once to fill contentLayout. It then returns an instance with every field
 * set, or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GuidedCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the view with id icon, which must be a CardView.
     */
    @NonNull
    public final CardView cardView;

    /**
     * Not a child view: bind fills it with the root itself, so it is the same object getRoot()
     * returns.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final ImageView ad;

    private GuidedCardBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
            @NonNull ConstraintLayout contentLayout, @NonNull ImageView avatarImage,
            @NonNull Guideline guideline, @NonNull ImageView badgeImage, @NonNull ImageView ad) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.contentLayout = contentLayout;
        this.avatarImage = avatarImage;
        this.guideline = guideline;
        this.badgeImage = badgeImage;
        this.ad = ad;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidedCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated root. parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.guided_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidedCardBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.icon;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            // This cast comes after the icon lookup, so a missing icon is reported before a wrong
            // root type. Otherwise a root that is not a ConstraintLayout fails here with
            // ClassCastException before any later id is checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.image_view;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.badge_image;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            // This is the last required view. If only ad is missing, the other four lookups
            // succeed and the message names ad.
            id = R.id.ad;
            ImageView ad = ViewBindings.findChildViewById(rootView, id);
            if (ad == null) {
              break missingId;
            }

            return new GuidedCardBinding((ConstraintLayout) rootView, cardView, contentLayout,
                    avatarImage, guideline, badgeImage, ad);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
