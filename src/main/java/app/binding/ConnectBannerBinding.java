/*
 * Holds typed references to the views of the connect_banner layout so callers reach them without
 * repeated id lookups. inflate builds the view tree and hands it to bind, which looks up eight
 * required child ids in a fixed order and stops at the first one that is not found. When every
 * lookup succeeds, the views are stored in a new immutable instance whose getRoot returns the
 * LinearLayout root; otherwise bind throws a NullPointerException naming that id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.widgets.ConnectWABanner;

/**
 * Binding for app/src/main/res/layout/connect_banner.xml (a row holding a ConnectWABanner, which itself
 * inflates view_connect_wa_banner.xml)
 */
public final class ConnectBannerBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot. bind fills it by casting the passed view to
     * LinearLayout, so a root of any other type fails with ClassCastException.
     */
    private final LinearLayout rootLayout;

    public final ConnectWABanner banner;

    public final ImageView bannerIcon;

    public final TextView bannerTitle;

    public final LinearLayout firstRow;

    public final LinearLayout secondRow;

    public final FrameLayout actionContainer;

    public final TextView actionText;

    public final RecyclerView itemList;

    private ConnectBannerBinding(LinearLayout rootLayout, ConnectWABanner banner,
            ImageView bannerIcon, TextView bannerTitle, LinearLayout firstRow,
            LinearLayout secondRow, FrameLayout actionContainer, TextView actionText,
            RecyclerView itemList) {
        this.rootLayout = rootLayout;
        this.banner = banner;
        this.bannerIcon = bannerIcon;
        this.bannerTitle = bannerTitle;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.actionContainer = actionContainer;
        this.actionText = actionText;
        this.itemList = itemList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ConnectBannerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater use parent for layout params
        // while still returning the inflated root itself. The addView below then attaches it, so
        // parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.connect_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConnectBannerBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets every failed lookup jump to the shared error path. id always
        // holds the id just tried, so the message names the first view not found. For example, if
        // banner and bannerIcon are found but bannerTitle is not, id is R.id.bannerTitle when the
        // block is left.
        missingId: {
            id = R.id.banner;
            ConnectWABanner banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.bannerIcon;
            ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
            if (bannerIcon == null) {
                break missingId;
            }

            id = R.id.bannerTitle;
            TextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
            if (bannerTitle == null) {
                break missingId;
            }

            id = R.id.firstRow;
            LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
            if (firstRow == null) {
                break missingId;
            }

            id = R.id.secondRow;
            LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
            if (secondRow == null) {
                break missingId;
            }

            id = R.id.actionContainer;
            FrameLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
            if (actionContainer == null) {
                break missingId;
            }

            id = R.id.actionText;
            TextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = R.id.itemList;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            return new ConnectBannerBinding((LinearLayout) rootView, banner, bannerIcon,
                    bannerTitle, firstRow, secondRow, actionContainer, actionText, itemList);
        }
        // getResourceName turns the numeric id into its full name, of the form package:id/entry,
        // for the message. It throws Resources.NotFoundException if these resources do not know
        // the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
