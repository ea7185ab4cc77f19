/*
 * Gives typed access to the layout_tab_pager layout: a LinearLayout root with a ConstraintLayout,
 * header and close images, error, page and progress containers, a loading view, a title, a
 * TabLayout and a ViewPager2. inflate builds the tree and passes its root to bind. bind looks up
 * ten children by id and casts the root once to fill contentRoot. It then returns an instance with
 * every field set, or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.calrolin.uikit.widget.loading.LoadingView;

public final class TabPagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A child found by id content_layout, distinct from contentRoot, which is the root itself.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView headerImage;

    @NonNull
    public final FrameLayout errorContainer;

    @NonNull
    public final LoadingView loadingView;

    @NonNull
    public final FrameLayout pageContainer;

    @NonNull
    public final FrameLayout progressContainer;

    @NonNull
    public final ImageView closeImage;

    @NonNull
    public final TextView titleText;

    /**
     * Not a child view: bind fills it with the root, so it is the same object getRoot() returns.
     */
    @NonNull
    public final LinearLayout contentRoot;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    private TabPagerBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout contentLayout,
            @NonNull ImageView headerImage, @NonNull FrameLayout errorContainer,
            @NonNull LoadingView loadingView, @NonNull FrameLayout pageContainer,
            @NonNull FrameLayout progressContainer, @NonNull ImageView closeImage,
            @NonNull TextView titleText, @NonNull LinearLayout contentRoot,
            @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.headerImage = headerImage;
        this.errorContainer = errorContainer;
        this.loadingView = loadingView;
        this.pageContainer = pageContainer;
        this.progressContainer = progressContainer;
        this.closeImage = closeImage;
        this.titleText = titleText;
        this.contentRoot = contentRoot;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated root and lets a non-null parent
        // supply layout params. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.layout_tab_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabPagerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Order: content_layout, header_image, error_container, loadingView, page_container,
        // progress_container, close_image, title_text, then tabs and viewPager. If header_image
        // and viewPager are both missing, only header_image is named. A view under one of these
        // ids but of the wrong class fails with ClassCastException at its assignment.
        missingId: {
            id = R.id.content_layout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.header_image;
            ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
            if (headerImage == null) {
                break missingId;
            }

            id = R.id.error_container;
            FrameLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
            if (errorContainer == null) {
                break missingId;
            }

            id = R.id.loadingView;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.page_container;
            FrameLayout pageContainer = ViewBindings.findChildViewById(rootView, id);
            if (pageContainer == null) {
                break missingId;
            }

            id = R.id.progress_container;
            FrameLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
            if (progressContainer == null) {
                break missingId;
            }

            id = R.id.close_image;
            ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // This cast sits after eight lookups, so a missing id among them is reported first. A
            // root that is not a LinearLayout then fails here, before tabs and viewPager are
            // checked.
            LinearLayout contentRoot = (LinearLayout) rootView;

            // The TabLayout comes from the view with id tabs.
            id = R.id.tabs;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // This second cast of the same root cannot fail, since the first one already
            // succeeded.
            return new TabPagerBinding((LinearLayout) rootView, contentLayout, headerImage,
                    errorContainer, loadingView, pageContainer, progressContainer, closeImage,
                    titleText, contentRoot, tabLayout, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
