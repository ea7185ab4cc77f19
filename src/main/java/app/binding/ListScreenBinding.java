/*
 * Binds a screen layout holding a content area, an empty-state image, a LoadingView, two side
 * panels, an action button, a nested header region, three RecyclerViews and an ad container with
 * its placeholder. bind works through the twelve ids in order, hands the header region to
 * ImagePairBinding.bind, and builds the instance only if all lookups succeed. No inflate method
 * exists here, so callers pass a view tree created elsewhere.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.widgets.CardBtn;

public final class ListScreenBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ConstraintLayout contentLayout;

    public final ImageView emptyImage;

    public final LoadingView loadingView;

    public final FrameLayout leftPanel;

    public final FrameLayout rightPanel;

    public final CardBtn actionButton;

    /**
     * Holds the nested ImagePairBinding rather than the header view. Its getRoot returns the view
     * found under headerPanel.
     */
    public final ImagePairBinding headerPanel;

    public final RecyclerView firstList;

    public final RecyclerView secondList;

    public final RecyclerView thirdList;

    public final FrameLayout adContainer;

    public final ImageView adPlaceholder;

    private ListScreenBinding(ConstraintLayout rootLayout, ConstraintLayout contentLayout,
            ImageView emptyImage, LoadingView loadingView, FrameLayout leftPanel,
            FrameLayout rightPanel, CardBtn actionButton, ImagePairBinding headerPanel,
            RecyclerView firstList, RecyclerView secondList, RecyclerView thirdList, FrameLayout adContainer, ImageView adPlaceholder) {
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.emptyImage = emptyImage;
        this.loadingView = loadingView;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.actionButton = actionButton;
        this.headerPanel = headerPanel;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.adContainer = adContainer;
        this.adPlaceholder = adPlaceholder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ListScreenBinding bind(@NonNull View rootView) {
        int id;
        // One labelled block is shared by all twelve lookups. The first null breaks out with id
        // still set to that lookup's id.
        missingId: {
            id = R.id.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.emptyImage;
            ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
            if (emptyImage == null) {
                break missingId;
            }

            id = R.id.loadingView;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.leftPanel;
            FrameLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.rightPanel;
            FrameLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            id = R.id.actionButton;
            CardBtn actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.headerPanel;
            // Found as a plain View because only the nested binding needs its type;
            // ImagePairBinding.bind casts it to ConstraintLayout.
            View headerPanel = ViewBindings.findChildViewById(rootView, id);
            if (headerPanel == null) {
                break missingId;
            }
            // Binding the header here means that a header lacking leftImage, rightImage, countText
            // or later_button throws from ImagePairBinding.bind, naming that inner id, before
            // firstList is checked.
            ImagePairBinding binding_headerPanel = ImagePairBinding.bind(headerPanel);

            id = R.id.firstList;
            RecyclerView firstList = ViewBindings.findChildViewById(rootView, id);
            if (firstList == null) {
                break missingId;
            }

            id = R.id.secondList;
            RecyclerView secondList = ViewBindings.findChildViewById(rootView, id);
            if (secondList == null) {
                break missingId;
            }

            id = R.id.thirdList;
            RecyclerView thirdList = ViewBindings.findChildViewById(rootView, id);
            if (thirdList == null) {
                break missingId;
            }

            // ad_container and ad_placeholder are required like every other view here. A layout
            // without them fails at this point even if all three lists are present.
            id = R.id.ad_container;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.ad_placeholder;
            ImageView adPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (adPlaceholder == null) {
                break missingId;
            }

            // The cast requires the passed root to be a ConstraintLayout; otherwise
            // ClassCastException is thrown after all twelve lookups have succeeded.
            return new ListScreenBinding((ConstraintLayout) rootView, contentLayout, emptyImage,
                    loadingView, leftPanel, rightPanel, actionButton, binding_headerPanel,
                    firstList, secondList, thirdList, adContainer, adPlaceholder);
        }
        // Only the outer lookups reach here. Failures inside the header region surface from
        // ImagePairBinding.bind instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
