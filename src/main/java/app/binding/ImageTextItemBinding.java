/*
 * Binds image_text_item, a ConstraintLayout holding an ImageView and a TextView. inflate creates
 * it and hands the root to bind. bind finds iconView, then labelText, and returns the binding, or
 * throws a NullPointerException naming the first id it could not match.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView labelText;

    /**
     * Instances come only from bind, which checks both views for null before calling this
     * constructor.
     */
    private ImageTextItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconView,
            @NonNull TextView labelText) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.labelText = labelText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout parameters, and the view is attached only on the following
        // line when requested; a null parent with attachToParent true throws there.
        View root = inflater.inflate(R.layout.image_text_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // If both views are absent, only iconView is reported, because the labelled block is
            // left at the first failure.
            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast; otherwise ClassCastException is
            // thrown.
            return new ImageTextItemBinding((ConstraintLayout) rootView, iconView, labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
