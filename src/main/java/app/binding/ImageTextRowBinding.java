/*
 * Binds an existing view whose ConstraintLayout root contains an ImageView with the iconImage id
 * and a TextView with the valueText id. bind is the only entry point, as there is no inflate. It
 * returns the binding when both views are found and otherwise throws a NullPointerException naming
 * the missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView valueText;

    private ImageTextRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconView,
            @NonNull TextView valueText) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The iconView field is filled from the iconImage id, not from an id of the same name.
            id = R.id.iconImage;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.valueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            // The cast needs the passed view to be a ConstraintLayout; any other type fails here
            // after both lookups succeed.
            return new ImageTextRowBinding((ConstraintLayout) rootView, iconView, valueText);
        }
        // Only the first id that failed is named, since id is overwritten before each lookup and
        // the block is left on the first null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
