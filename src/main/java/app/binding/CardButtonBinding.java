/*
 * Holds typed references to the views of the card_button layout so callers reach them without
 * repeated lookups. There are two ways in: inflate builds the layout and passes its root to bind,
 * or bind is called directly on a root that already exists. bind resolves all six required
 * children by id and hands them to the private constructor, so each public field is set once and
 * never reassigned. getRoot returns the same root view that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.ITextView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.CardBtn;

public final class CardButtonBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CardBtn button;

    @NonNull
    public final CardView cardBack;

    @NonNull
    public final CardView cardFront;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ITextView label;

    @NonNull
    public final ImageView overlay;

    private CardButtonBinding(@NonNull final RelativeLayout rootView, @NonNull final CardBtn button,
            @NonNull final CardView cardBack, @NonNull final CardView cardFront,
            @NonNull final ImageView icon, @NonNull final ITextView label,
            @NonNull final ImageView overlay) {
        this.rootView = rootView;
        this.button = button;
        this.cardBack = cardBack;
        this.cardFront = cardFront;
        this.icon = icon;
        this.label = label;
        this.overlay = overlay;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardButtonBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing the parent with attach set to false lets the parent supply layout params for the
        // root while this method decides about adding it. If attachToParent is true and parent is
        // null, the addView call throws NullPointerException.
        View root = inflater.inflate(R.layout.card_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardButtonBinding bind(@NonNull final View rootView) {
        int id;
        // The labeled block is left at the first lookup that returns null, and id still holds that
        // view's id, so the message names exactly the view that was missing. If card_icon and
        // label were both absent, only card_icon is reported because it is checked first.
        missingId: {
            id = R.id.card_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.label;
            ITextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = R.id.button;
            CardBtn button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.card_back;
            CardView cardBack = ViewBindings.findChildViewById(rootView, id);
            if (cardBack == null) {
                break missingId;
            }

            id = R.id.card_front;
            CardView cardFront = ViewBindings.findChildViewById(rootView, id);
            if (cardFront == null) {
                break missingId;
            }

            id = R.id.overlay;
            ImageView overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            return new CardButtonBinding((RelativeLayout) rootView, button, cardBack, cardFront,
                    icon, label, overlay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
