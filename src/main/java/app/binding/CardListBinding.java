/*
 * Gives typed access to a card, a header row, a content frame and a RecyclerView inside a
 * ConstraintLayout root. Both entry points end in bind, which finds the children in a fixed order
 * and throws a NullPointerException naming the resource of the first id it cannot find. inflate
 * first creates the layout and adds it to the parent if asked. The binding only stores references
 * and keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

public final class CardListBinding implements ViewBinding {
    public final MaterialCardView card;
    public final FrameLayout contentFrame;
    public final LinearLayout headerRow;
    public final RecyclerView list;
    private final ConstraintLayout root;

    private CardListBinding(
            ConstraintLayout root,
            MaterialCardView card,
            LinearLayout headerRow,
            FrameLayout contentFrame,
            RecyclerView list) {
        this.root = root;
        this.card = card;
        this.headerRow = headerRow;
        this.contentFrame = contentFrame;
        this.list = list;
    }

    public static CardListBinding bind(View view) {
        // Holds the id of the lookup in progress. For example, if card and headerRow are found but
        // contentFrame is not, the throw below reports 2131362423.
        int id = 2131361978;
        MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(view, 2131361978);
        if (card != null) {
            id = 2131362262;
            LinearLayout headerRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131362262);
            if (headerRow != null) {
                id = 2131362423;
                FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131362423);
                if (contentFrame != null) {
                    id = 2131363765;
                    RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, 2131363765);
                    if (list != null) {
                        // The root cast assumes the layout's top view is a ConstraintLayout; any
                        // other type throws ClassCastException here.
                        return new CardListBinding((ConstraintLayout) view, card, headerRow, contentFrame, list);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CardListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the new layout's root rather than the
        // parent; the parent, when given, only provides layout params.
        View view = inflater.inflate(2131558623, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
