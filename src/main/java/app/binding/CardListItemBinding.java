/*
 * Holds typed references to the views of one inflated layout whose root is a FrameLayout: an icon,
 * a RecyclerView, a container, two CardViews, a title and a load-fail container. Callers either
 * inflate the layout through one of the two inflate overloads or pass an already inflated root to
 * bind. Both paths end in bind, which looks up each of the seven children by ID and throws if any
 * is absent. Only after all are found does it build the instance through the private constructor,
 * so the final fields reflect the hierarchy as it was when bound.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The only constructor is private and only bind calls it after its null checks, so every public
 * field of an instance is non-null.
 */
public final class CardListItemBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * FrameLayout.
     */
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final CardView primaryCard;

    @NonNull
    public final TextView title;

    @NonNull
    public final CardView secondaryCard;

    @NonNull
    public final FrameLayout loadFailContainer;

    /**
     * Private so that every instance passes through bind's checks; arguments are stored as given,
     * with no further checks.
     */
    private CardListItemBinding(@NonNull FrameLayout root,
                               @NonNull ImageView iconView,
                               @NonNull RecyclerView recyclerView,
                               @NonNull FrameLayout container,
                               @NonNull CardView primaryCard,
                               @NonNull TextView title,
                               @NonNull CardView secondaryCard, @NonNull FrameLayout loadFailContainer) {
        this.root = root;
        this.iconView = iconView;
        this.recyclerView = recyclerView;
        this.container = container;
        this.primaryCard = primaryCard;
        this.title = title;
        this.secondaryCard = secondaryCard;
        this.loadFailContainer = loadFailContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and no attachment, so LayoutInflater has no parent to build the
     * root's layout params from and drops them; the caller adds getRoot to a hierarchy itself.
     */
    @NonNull
    public static CardListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardListItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attach) {
        // The inflater is never asked to attach, so inflate returns the new root rather than the
        // parent, which bind needs; the parent is still used to build layout params. When attach
        // is true, parent must be non-null because addView is called on it.
        View view = inflater.inflate(2131558464, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static CardListItemBinding bind(@NonNull View rootView) {
        // findChildViewById searches the root's children and their subtrees but never the root
        // itself, and returns null for a root that is not a ViewGroup. Lookups run in order, so
        // only the first missing view is reported and later ones are not checked.
        ImageView iconView = ViewBindings.findChildViewById(rootView, 2131362051);
        if (iconView == null) {
            // getResourceName turns the ID into its package:type/name form for the message; if the
            // ID is unknown to these resources it throws Resources.NotFoundException instead.
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362051)));
        }
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131362267);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362267)));
        }
        FrameLayout container = ViewBindings.findChildViewById(rootView, 2131362826);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362826)));
        }
        CardView primaryCard = ViewBindings.findChildViewById(rootView, 2131362862);
        if (primaryCard == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362862)));
        }
        TextView title = ViewBindings.findChildViewById(rootView, 2131362864);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362864)));
        }
        CardView secondaryCard = ViewBindings.findChildViewById(rootView, 2131363502);
        if (secondaryCard == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363502)));
        }
        // Referenced through R rather than as a literal, but a missing view fails the same way as
        // the others.
        FrameLayout loadFailContainer = ViewBindings.findChildViewById(rootView, R.id.load_fail_container);
        if (loadFailContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.load_fail_container)));
        }
        // The cast assumes the layout root is a FrameLayout; any other root raises
        // ClassCastException here, after all child lookups have passed.
        return new CardListItemBinding((FrameLayout) rootView, iconView, recyclerView,
                container, primaryCard, title, secondaryCard, loadFailContainer);
    }
}
