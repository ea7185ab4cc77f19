/*
 * Binds the fragment_ai_selector layout: a LinearLayout root with one required RecyclerView.
 * inflate creates the tree and delegates to bind, which needs no labelled block because there is
 * only one lookup.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for app/src/main/res/layout/fragment_ai_selector.xml
 */
public final class RecyclerBinding implements ViewBinding {
    private final LinearLayout rootLayout;

    public final RecyclerView recyclerView;

    private RecyclerBinding(LinearLayout rootLayout, RecyclerView recyclerView) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater returns the new root because attachToRoot is false. parent serves only for
        // layout params and, when attachToParent is true, must be non-null for addView.
        View root = inflater.inflate(R.layout.fragment_ai_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        // A missing recyclerView throws at once, with the message built from its resource name.
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new RecyclerBinding((LinearLayout) rootView, recyclerView);
    }
}
