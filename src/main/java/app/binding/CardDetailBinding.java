/*
 * Holds direct references to the views of the card_detail layout, whose root is a CardView.
 * inflate creates the layout and hands its root to bind. bind can also be called on a view that
 * already exists: it looks up six child views by id in a fixed order and passes them to the
 * private constructor. If an id is not found, lookup stops there and a NullPointerException naming
 * that id is thrown, so a returned binding has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardDetailBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView valueText;

    /**
     * Parameters arrive in the order bind finds the views, not the order the fields are declared.
     * Four of them are TextViews, so swapping two of them would still compile but would bind the
     * wrong text.
     */
    private CardDetailBinding(@NonNull CardView rootView, @NonNull TextView nameText,
            @NonNull TextView dateText, @NonNull TextView countText, @NonNull ImageView avatar,
            @NonNull View divider, @NonNull TextView valueText) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.countText = countText;
        this.dateText = dateText;
        this.divider = divider;
        this.nameText = nameText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout parameters can be resolved; attaching is
        // done by hand below, and the returned root is the card rather than the parent. With
        // attachToParent true and a null parent, addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.card_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardDetailBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break out of the labelled block it still holds
        // the id that was not found.
        int id;
        missingId: {
            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.countText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.avatarView;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // valueText is found through the titleText id, so the layout must define that id even
            // though no field here carries its name.
            id = R.id.titleText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a CardView; any other root type fails here
            // with a ClassCastException.
            return new CardDetailBinding((CardView) rootView, nameText, dateText, countText, avatar,
                    divider, valueText);
        }
        // getResourceName turns the numeric id into its full resource name, in the form
        // package:id/entry, so the message names the view that is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
