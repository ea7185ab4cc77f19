/*
 * Inflates or binds a FrameLayout layout whose one bound child is a RecyclerView, and exposes the
 * root and that list. inflate feeds the new view straight into bind, which throws at once if the
 * list is missing.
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
public final class FrameRecyclerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    private FrameRecyclerBinding(@NonNull FrameLayout root, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Only the three-argument form exists; pass null and false to inflate without a parent.
     */
    @NonNull
    public static FrameRecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // The inflater itself is never asked to attach, so it returns the new root. When
        // attachToParent is true, parent must be non-null because addView runs on it.
        View view = inflater.inflate(2131558612, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FrameRecyclerBinding bind(@NonNull View rootView) {
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131363473);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363473)));
        }
        // A root that is not a FrameLayout throws ClassCastException here.
        return new FrameRecyclerBinding((FrameLayout) rootView, recyclerView);
    }
}
