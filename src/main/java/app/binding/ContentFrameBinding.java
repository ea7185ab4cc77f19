/*
 * Wraps the content_frame_layout layout, whose only required child is the content frame. Either
 * inflate overload inflates the layout and routes its root through bind, which checks that the
 * child is present before building the binding.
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

import com.bratelio.sticker.R;

public final class ContentFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout content;

    private ContentFrameBinding(@NonNull final FrameLayout rootView,
            @NonNull final FrameLayout content) {
        this.rootView = rootView;
        this.content = content;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentFrameBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates with no parent, so the layout attributes on the root in the XML are not turned
        // into layout params; whoever adds the root to a container later has to supply them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentFrameBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = inflater.inflate(R.layout.content_frame_layout, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentFrameBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            id = R.id.content;
            FrameLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            // Reached only when content was found; otherwise control falls through to the
            // exception naming R.id.content.
            return new ContentFrameBinding((FrameLayout) rootView, content);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
