/*
 * Binds the loading_overlay layout: a ConstraintLayout root holding a content frame, left and
 * right frames, an icon and a LoadingView. The inflate overloads create the layout and pass the
 * root to bind. bind checks five ids in a fixed order and throws naming the first one absent;
 * otherwise every field is set from that tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;

public final class LoadingOverlayBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout contentFrame;

    /**
     * Taken from R.id.overlay_icon in bind.
     */
    @NonNull
    public final ImageView icon;

    @NonNull
    public final FrameLayout leftFrame;

    /**
     * Taken from R.id.overlay_loading in bind.
     */
    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final FrameLayout rightFrame;

    private LoadingOverlayBinding2(@NonNull final ConstraintLayout rootView,
            @NonNull final FrameLayout contentFrame, @NonNull final ImageView icon,
            @NonNull final FrameLayout leftFrame, @NonNull final LoadingView loadingView,
            @NonNull final FrameLayout rightFrame) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.icon = icon;
        this.leftFrame = leftFrame;
        this.loadingView = loadingView;
        this.rightFrame = rightFrame;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingOverlayBinding2 inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the layout attributes on the root in the
        // XML do not become layout params until some container adds the root and sets them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingOverlayBinding2 inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = inflater.inflate(R.layout.loading_overlay, parent, false);
        if (attachToParent) {
            // If parent is null while attachToParent is true, this throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingOverlayBinding2 bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // Order of checks: overlay_icon, content_frame, overlay_loading, left_frame,
            // right_frame. With left_frame and right_frame both absent, the message names
            // left_frame.
            id = R.id.overlay_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.content_frame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.overlay_loading;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.left_frame;
            FrameLayout leftFrame = ViewBindings.findChildViewById(rootView, id);
            if (leftFrame == null) {
                break missingId;
            }

            id = R.id.right_frame;
            FrameLayout rightFrame = ViewBindings.findChildViewById(rootView, id);
            if (rightFrame == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all five children are found.
            return new LoadingOverlayBinding2((ConstraintLayout) rootView, contentFrame, icon,
                    leftFrame, loadingView, rightFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
