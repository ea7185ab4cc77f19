/*
 * Binds a ConstraintLayout holding two images, a caption and a text view used as a later button.
 * It has only bind, so the tree must be created elsewhere; ListScreenBinding binds its headerPanel
 * region with it.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImagePairBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ImageView leftImage;

    public final ImageView rightImage;

    public final TextView captionText;

    public final TextView laterButton;

    private ImagePairBinding(ConstraintLayout rootLayout, ImageView leftImage, ImageView rightImage,
            TextView captionText, TextView laterButton) {
        this.rootLayout = rootLayout;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.captionText = captionText;
        this.laterButton = laterButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ImagePairBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.leftImage;
            ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
            if (leftImage == null) {
                break missingId;
            }

            id = R.id.rightImage;
            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
            if (rightImage == null) {
                break missingId;
            }

            // captionText is looked up under countText, the same id that ContentRowBinding and
            // TextCardBinding use. Each binding searches only below its own root.
            id = R.id.countText;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.later_button;
            TextView laterButton = ViewBindings.findChildViewById(rootView, id);
            if (laterButton == null) {
                break missingId;
            }

            // The cast needs the passed view itself to be a ConstraintLayout. When
            // ListScreenBinding calls bind, that view is the one found under headerPanel.
            return new ImagePairBinding((ConstraintLayout) rootView, leftImage, rightImage,
                    captionText, laterButton);
        }
        // A failed lookup ends here with the id of the first view not found. For example, the
        // message names later_button if the three earlier views exist.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
