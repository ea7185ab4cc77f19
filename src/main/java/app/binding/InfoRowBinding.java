/*
 * Binds info_row, a ConstraintLayout root holding four TextViews and an ImageView. inflate creates
 * the tree and hands it to bind. bind looks up five ids in a fixed order and passes the views to
 * the private constructor. If an id is absent, the search stops and a NullPointerException names
 * that id, so a binding exists only when every view was found.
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

public final class InfoRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final TextView extraText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView headingText;

    @NonNull
    public final ImageView picture;

    /**
     * The parameters follow lookup order (heading, body, picture, footer, extra), which differs
     * from field order. Four are TextViews, so a misordered call still compiles and mixes up the
     * texts.
     */
    private InfoRowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView headingText,
            @NonNull TextView bodyText, @NonNull ImageView picture,
            @NonNull TextView footerText, @NonNull TextView extraText) {
        this.rootView = rootView;
        this.bodyText = bodyText;
        this.extraText = extraText;
        this.footerText = footerText;
        this.headingText = headingText;
        this.picture = picture;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InfoRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the lines below rather than the inflater; with attachToParent true,
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.info_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InfoRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // headingText comes from the nameText id and extraText, further down, from the
            // titleText id. Because lookup is limited to this binding's own root, other layouts
            // using the same ids do not interfere.
            id = R.id.nameText;
            TextView headingText = ViewBindings.findChildViewById(rootView, id);
            if (headingText == null) {
                break missingId;
            }

            id = R.id.bodyText;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.picture;
            ImageView picture = ViewBindings.findChildViewById(rootView, id);
            if (picture == null) {
                break missingId;
            }

            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView extraText = ViewBindings.findChildViewById(rootView, id);
            if (extraText == null) {
                break missingId;
            }

            // The layout root must be a ConstraintLayout, or the cast throws ClassCastException.
            return new InfoRowBinding((ConstraintLayout) rootView, headingText, bodyText, picture,
                    footerText, extraText);
        }
        // Reached only after a break; the message carries the full resource name of the id being
        // looked up when the failure happened.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
