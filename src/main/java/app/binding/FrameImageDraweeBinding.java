/*
 * Binds an existing FrameLayout root that holds a plain ImageView and a SimpleDraweeView, checking
 * that both are present before building the instance. There is no inflate path, so the caller
 * always supplies the view.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding class for layouts that contains an ImageView and a DraweeView.
 */
public final class FrameImageDraweeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final SimpleDraweeView avatarView;

    private FrameImageDraweeBinding(@NonNull FrameLayout root,
                                    @NonNull ImageView imageView,
                                    @NonNull SimpleDraweeView avatarView) {
        this.root = root;
        this.imageView = imageView;
        this.avatarView = avatarView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameImageDraweeBinding bind(@NonNull View rootView) {
        // Lookups run in order, so if both views are absent only the image view's ID appears in
        // the exception.
        ImageView imageView = ViewBindings.findChildViewById(rootView, 2131362164);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362164)));
        }
        SimpleDraweeView avatarView = ViewBindings.findChildViewById(rootView, 2131363376);
        if (avatarView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363376)));
        }
        // The root must be a FrameLayout, or the cast throws once both children have been found.
        return new FrameImageDraweeBinding((FrameLayout) rootView, imageView, avatarView);
    }
}
