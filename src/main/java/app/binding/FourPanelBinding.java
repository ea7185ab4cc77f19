/*
 * Caches the four panel frames of four_panel_layout under a LinearLayout root. inflate builds the
 * layout without attaching it, adds it to the parent only when asked, and then defers to bind.
 * bind checks panel_four, panel_one, panel_three and panel_two in that order and throws naming the
 * first one that is absent. The constructor runs only after all four are found, so no field is
 * ever null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

public final class FourPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout panelFour;

    @NonNull
    public final FrameLayout panelOne;

    @NonNull
    public final FrameLayout panelThree;

    @NonNull
    public final FrameLayout panelTwo;

    private FourPanelBinding(@NonNull final LinearLayout rootView,
            @NonNull final FrameLayout panelFour, @NonNull final FrameLayout panelOne,
            @NonNull final FrameLayout panelThree, @NonNull final FrameLayout panelTwo) {
        this.rootView = rootView;
        this.panelFour = panelFour;
        this.panelOne = panelOne;
        this.panelThree = panelThree;
        this.panelTwo = panelTwo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FourPanelBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        View root = inflater.inflate(R.layout.four_panel_layout, parent, false);
        // With attachToParent true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FourPanelBinding bind(@NonNull final View rootView) {
        int id;
        // Example: if only panel_two is missing, the first three lookups succeed, the fourth
        // breaks out with id set to R.id.panel_two, and the exception names panel_two.
        missingId: {
            id = R.id.panel_four;
            FrameLayout panelFour = ViewBindings.findChildViewById(rootView, id);
            if (panelFour == null) {
                break missingId;
            }

            id = R.id.panel_one;
            FrameLayout panelOne = ViewBindings.findChildViewById(rootView, id);
            if (panelOne == null) {
                break missingId;
            }

            id = R.id.panel_three;
            FrameLayout panelThree = ViewBindings.findChildViewById(rootView, id);
            if (panelThree == null) {
                break missingId;
            }

            id = R.id.panel_two;
            FrameLayout panelTwo = ViewBindings.findChildViewById(rootView, id);
            if (panelTwo == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only at this point; a root of another type throws
            // ClassCastException even though every panel was found.
            return new FourPanelBinding((LinearLayout) rootView, panelFour, panelOne, panelThree,
                    panelTwo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
