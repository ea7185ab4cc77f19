/*
 * Binds the color_picker_item layout: a ConstraintLayout root holding one ColorView. inflate
 * creates the view and delegates to bind, which checks for the colorView id and either returns the
 * binding or throws a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.avatar.ui.editor.widget.ColorView;

public final class ColorPickerItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ColorView colorSwatch;

    private ColorPickerItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ColorView colorSwatch) {
        this.rootView = rootView;
        this.colorSwatch = colorSwatch;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ColorPickerItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets the parent for layout parameters but does not attach. Attaching
        // happens on the next lines, which throw a NullPointerException if attachToParent is true
        // and parent is null.
        View root = inflater.inflate(R.layout.color_picker_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ColorPickerItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This is the only required child: the colorSwatch field is filled from the colorView
            // id.
            id = R.id.colorView;
            ColorView colorSwatch = ViewBindings.findChildViewById(rootView, id);
            if (colorSwatch == null) {
                break missingId;
            }

            // The cast assumes the layout root is a ConstraintLayout; a different root type raises
            // ClassCastException.
            return new ColorPickerItemBinding((ConstraintLayout) rootView, colorSwatch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
