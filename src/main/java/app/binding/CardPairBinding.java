/*
 * Wraps a ConstraintLayout root together with its divider, two CardViews, a SimpleDraweeView and a
 * title TextView, so callers can use them as fields. Only bind creates an instance. It looks up
 * the children one after another and throws a NullPointerException with the resource name of the
 * first missing id, so no child field of a returned binding is null.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

public final class CardPairBinding implements ViewBinding {

    /**
     * Stored as a plain View, so callers have only View methods on it without a cast.
     */
    public final View divider;

    public final CardView firstCard;

    public final SimpleDraweeView photo;

    private final ConstraintLayout root;

    public final CardView secondCard;

    public final TextView titleText;

    private CardPairBinding(ConstraintLayout root, View divider, CardView firstCard, SimpleDraweeView photo, CardView secondCard, TextView titleText) {
        this.root = root;
        this.divider = divider;
        this.firstCard = firstCard;
        this.photo = photo;
        this.secondCard = secondCard;
        this.titleText = titleText;
    }

    public static CardPairBinding bind(View view) {
        // Starts at the first lookup's id and moves forward before each later lookup. For example,
        // with divider, firstCard and photo present but secondCard absent, the message uses
        // 2131362714.
        int id = 2131362072;
        View divider = ViewBindings.findChildViewById(view, 2131362072);
        if (divider != null) {
            id = 2131362188;
            CardView firstCard = (CardView) ViewBindings.findChildViewById(view, 2131362188);
            if (firstCard != null) {
                id = 2131362692;
                SimpleDraweeView photo = (SimpleDraweeView) ViewBindings.findChildViewById(view, 2131362692);
                if (photo != null) {
                    id = 2131362714;
                    CardView secondCard = (CardView) ViewBindings.findChildViewById(view, 2131362714);
                    if (secondCard != null) {
                        id = 2131363976;
                        TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131363976);
                        if (titleText != null) {
                            // The cast of the root throws ClassCastException if the bound view is
                            // not a ConstraintLayout.
                            return new CardPairBinding((ConstraintLayout) view, divider, firstCard, photo, secondCard, titleText);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
