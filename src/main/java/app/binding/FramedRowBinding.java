/*
 * Holds the views of framed_row: a FrameLayout root with a LinearLayout column, five more
 * FrameLayouts, an ImageView and two TextViews. inflate builds the tree and passes it to bind.
 * bind resolves nine ids in turn, some named framed_row_ and some media_grid_item_, and either
 * returns a binding holding all nine or throws a NullPointerException naming the first one it
 * could not find. Fields are public and final, so callers read views directly from the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FramedRowBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final LinearLayout column;

    @NonNull
    public final FrameLayout leftPanel;

    @NonNull
    public final FrameLayout middlePanel;

    @NonNull
    public final FrameLayout rightPanel;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView titleText;

    /**
     * adroot is a FrameLayout found by the adroot id. Like every other field it is required, so
     * bind throws if the layout lacks it.
     */
    @NonNull
    public final FrameLayout adroot;

    /**
     * Six parameters are FrameLayouts (the root, container, leftPanel, middlePanel, rightPanel,
     * adroot) and two are TextViews. A change to the order here must be matched in bind, or panels
     * are assigned to the wrong fields without any compile error.
     */
    private FramedRowBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout column,
            @NonNull ImageView icon, @NonNull FrameLayout container,
            @NonNull FrameLayout leftPanel, @NonNull FrameLayout middlePanel,
            @NonNull TextView detailText, @NonNull FrameLayout rightPanel,
            @NonNull TextView titleText, @NonNull FrameLayout adroot) {
        this.rootView = rootView;
        this.container = container;
        this.column = column;
        this.leftPanel = leftPanel;
        this.middlePanel = middlePanel;
        this.rightPanel = rightPanel;
        this.icon = icon;
        this.detailText = detailText;
        this.titleText = titleText;
        this.adroot = adroot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FramedRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater receives the parent only for layout parameters; the manual addView below
        // attaches it. That call needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.framed_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FramedRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // column is read from the content id. Field names here do not follow the ids, so the
            // ids below are what the layout must define.
            id = R.id.content;
            LinearLayout column = ViewBindings.findChildViewById(rootView, id);
            if (column == null) {
                break missingId;
            }

            id = R.id.framed_row_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // leftPanel, middlePanel and rightPanel come from the media_grid_item_left, _middle
            // and _right ids. framed_row must therefore declare those ids as well as its own
            // framed_row_ ones.
            id = R.id.media_grid_item_left;
            FrameLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.media_grid_item_middle;
            FrameLayout middlePanel = ViewBindings.findChildViewById(rootView, id);
            if (middlePanel == null) {
                break missingId;
            }

            id = R.id.framed_row_detail;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.media_grid_item_right;
            FrameLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            id = R.id.framed_row_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.adroot;
            FrameLayout adroot = ViewBindings.findChildViewById(rootView, id);
            if (adroot == null) {
                break missingId;
            }

            // The root is cast to FrameLayout. It is never one of the nine children looked up
            // above, even though container and adroot are also FrameLayouts.
            return new FramedRowBinding((FrameLayout) rootView, column, icon, container,
                    leftPanel, middlePanel, detailText, rightPanel, titleText, adroot);
        }
        // For example, if only framed_row_detail is absent, the five lookups before it pass and id
        // is left at framed_row_detail. The message names it, and rightPanel, titleText and adroot
        // are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
