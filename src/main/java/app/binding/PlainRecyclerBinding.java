/*
 * Inflates or binds a FrameLayout layout whose one required child is a RecyclerView. inflate
 * passes the new view to bind, which throws if the list is missing and otherwise stores the root
 * and the list.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A minimal binding for a FrameLayout that holds a RecyclerView.
 */
public final class PlainRecyclerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    private PlainRecyclerBinding(@NonNull FrameLayout root, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static PlainRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // Attachment happens after inflation, so the new root rather than the parent reaches bind.
        // When attachToParent is true, parent must not be null.
        View view = inflater.inflate(2131558698, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PlainRecyclerBinding bind(@NonNull View rootView) {
        // The search covers only descendants of the root; if none has this ID, the message names
        // it through getResourceName.
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131362267);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362267)));
        }
        // A root other than a FrameLayout throws ClassCastException at this cast.
        return new PlainRecyclerBinding((FrameLayout) rootView, recyclerView);
    }
}
