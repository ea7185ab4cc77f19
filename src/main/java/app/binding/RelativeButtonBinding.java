/*
 * Binds an existing RelativeLayout root that holds a LinearLayout and a CardBtn, both required,
 * and exposes them as public fields. There is no inflate path, so the caller supplies the root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratelio.sticker.widgets.CardBtn;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A minimal binding for layouts that contains a button and a layout.
 */
public final class RelativeButtonBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final CardBtn actionButton;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Takes the layout before the button, the reverse of the field declarations, which matches the
     * lookup order in bind, the only caller.
     */
    private RelativeButtonBinding(@NonNull RelativeLayout root,
                                  @NonNull LinearLayout contentLayout,
                                  @NonNull CardBtn actionButton) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static RelativeButtonBinding bind(@NonNull View rootView) {
        // The layout is looked up first, so when both views are missing only its ID is named.
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131362156);
        if (contentLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362156)));
        }
        // The view under this ID must be a CardBtn or a subclass, or the assignment throws
        // ClassCastException.
        CardBtn actionButton = ViewBindings.findChildViewById(rootView, 2131363503);
        if (actionButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363503)));
        }
        // The cast requires a RelativeLayout root and runs only after both children are found.
        return new RelativeButtonBinding((RelativeLayout) rootView, contentLayout, actionButton);
    }
}
