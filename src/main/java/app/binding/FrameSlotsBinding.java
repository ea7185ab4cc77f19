/*
 * Gives typed access to the layout_frame_slots layout: a FrameLayout root holding three
 * FrameLayout slots. inflate builds the tree and passes its root to bind. bind resolves the slots
 * in order and returns an instance with every field set, or throws naming the first id it could
 * not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameSlotsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout firstSlot;

    @NonNull
    public final FrameLayout secondSlot;

    /**
     * Filled from the view with id container, not from a slot-named id.
     */
    @NonNull
    public final FrameLayout thirdSlot;

    private FrameSlotsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout firstSlot,
            @NonNull FrameLayout secondSlot, @NonNull FrameLayout thirdSlot) {
        this.rootView = rootView;
        this.firstSlot = firstSlot;
        this.secondSlot = secondSlot;
        this.thirdSlot = thirdSlot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameSlotsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated root. parent must be non-null when
        // attachToParent is true, since the add is manual.
        View root = inflater.inflate(R.layout.layout_frame_slots, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameSlotsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Checked in the order first_slot, second_slot, container. If first_slot is absent,
        // nothing after it is looked up.
        missingId: {
            id = R.id.first_slot;
            FrameLayout firstSlot = ViewBindings.findChildViewById(rootView, id);
            if (firstSlot == null) {
                break missingId;
            }

            id = R.id.second_slot;
            FrameLayout secondSlot = ViewBindings.findChildViewById(rootView, id);
            if (secondSlot == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout thirdSlot = ViewBindings.findChildViewById(rootView, id);
            if (thirdSlot == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all three lookups succeed.
            return new FrameSlotsBinding((FrameLayout) rootView, firstSlot, secondSlot, thirdSlot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
