/*
 * Binds the view_frame_image_card layout: an ImageView plus two nested regions, each bound in turn
 * through CardItemBinding.bind. bind checks the ids in the order imageView, contentPanel,
 * target_view, binding each nested region as soon as it is found. It wraps the results in an
 * instance rooted at a FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for app/src/main/res/layout/view_frame_image_card.xml
 */
public final class FrameImageBinding implements ViewBinding {
    private final FrameLayout rootLayout;

    public final ImageView imageView;

    public final CardItemBinding contentPanel;

    @NonNull
    public final CardItemBinding targetView;

    private FrameImageBinding(FrameLayout rootLayout, ImageView imageView,
            CardItemBinding contentPanel, CardItemBinding targetView) {
        this.rootLayout = rootLayout;
        this.imageView = imageView;
        this.contentPanel = contentPanel;
        this.targetView = targetView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FrameImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_frame_image_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameImageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.contentPanel;
            View contentPanel = ViewBindings.findChildViewById(rootView, id);
            if (contentPanel == null) {
                break missingId;
            }
            // CardItemBinding.bind is called on the found region before target_view is looked up.
            // The outer binding only stores what that call returns.
            CardItemBinding binding__contentPanel = CardItemBinding.bind(contentPanel);

            id = R.id.target_view;
            View targetViewView = ViewBindings.findChildViewById(rootView, id);
            if (targetViewView == null) {
                break missingId;
            }
            // Both nested fields hold a CardItemBinding, each bound to its own subtree, so the two
            // regions are reached separately even though they share a type.
            CardItemBinding targetView = CardItemBinding.bind(targetViewView);

            return new FrameImageBinding((FrameLayout) rootView, imageView, binding__contentPanel, targetView);
        }
        // Only a failed lookup of imageView, contentPanel or target_view reaches here. The name in
        // the message comes from getResourceName on the last id tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
