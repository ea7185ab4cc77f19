/*
 * Gives typed access to the layout_recycler_panel layout: a LinearLayout root holding a title,
 * left and right panels, a RecyclerView and a bottom container. inflate builds the tree and passes
 * its root to bind. bind looks up the five children by id in order and returns an instance with
 * every field set, or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Filled from the view with id header, which must be a TextView.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final FrameLayout leftPanel;

    @NonNull
    public final FrameLayout rightPanel;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final FrameLayout bottomContainer;

    private RecyclerPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
            @NonNull FrameLayout leftPanel, @NonNull FrameLayout rightPanel,
            @NonNull RecyclerView recyclerView, @NonNull FrameLayout bottomContainer) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.recyclerView = recyclerView;
        this.bottomContainer = bottomContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated root while a non-null parent still
        // supplies layout params. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_recycler_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerPanelBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Order: header, left_panel, right_panel, recycler_view, bottom_container. If right_panel
        // and bottom_container are both absent, the message names right_panel and bottom_container
        // is never looked up.
        missingId: {
            id = R.id.header;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.left_panel;
            FrameLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.right_panel;
            FrameLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.bottom_container;
            FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomContainer == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all five lookups succeed, so a wrong root type
            // surfaces as ClassCastException, not as the missing-view error.
            return new RecyclerPanelBinding((LinearLayout) rootView, titleText, leftPanel,
                    rightPanel, recyclerView, bottomContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
