/*
 * Gives typed access to the views of the compose_pager layout: a LinearLayout root holding three
 * ComposeViews and a ViewPager2. inflate builds the tree and passes its root to bind. bind checks
 * the root's type, looks up the four children by id in order, and returns an instance with every
 * field set, or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposePagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Not a child view: bind fills it with the root itself, so it and getRoot() return the same
     * object.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ComposeView composeTop;

    @NonNull
    public final ComposeView composeMiddle;

    @NonNull
    public final ComposeView composeBottom;

    @NonNull
    public final ViewPager2 viewPager;

    private ComposePagerBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout contentLayout, @NonNull ComposeView composeTop,
            @NonNull ComposeView composeMiddle, @NonNull ComposeView composeBottom,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.composeTop = composeTop;
        this.composeMiddle = composeMiddle;
        this.composeBottom = composeBottom;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ComposePagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the inflated root rather than the parent.
        // parent must be non-null when attachToParent is true, since the add is done by hand.
        View root = inflater.inflate(R.layout.compose_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComposePagerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a LinearLayout fails with
            // ClassCastException even when every child is present.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.composeTop;
            ComposeView composeTop = ViewBindings.findChildViewById(rootView, id);
            if (composeTop == null) {
                break missingId;
            }

            id = R.id.composeMiddle;
            ComposeView composeMiddle = ViewBindings.findChildViewById(rootView, id);
            if (composeMiddle == null) {
                break missingId;
            }

            // composeBottom is bound to the view with id tabs. If both tabs and pager are missing,
            // the message names tabs because it is checked first.
            id = R.id.tabs;
            ComposeView composeBottom = ViewBindings.findChildViewById(rootView, id);
            if (composeBottom == null) {
                break missingId;
            }

            id = R.id.pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new ComposePagerBinding((LinearLayout) rootView, contentLayout, composeTop,
                    composeMiddle, composeBottom, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
