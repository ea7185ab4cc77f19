/*
 * Collects the views of a LinearLayout-rooted layout that includes a ConnectWABanner, a header
 * ConstraintLayout, several TextViews and rows, and a RecyclerView, so screen code can reach them
 * through final fields. bind performs the lookups in one nested chain and either returns a fully
 * populated binding or throws a NullPointerException naming the first id it could not resolve.
 * inflate creates the layout, attaches it if asked, then delegates to bind. Nothing is cached
 * between calls, so each call searches the tree again and returns a new object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.widgets.ConnectWABanner;

public final class ConnectBannerBinding2 implements ViewBinding {
    public final ImageView avatarImage;
    public final ConnectWABanner banner;
    public final FrameLayout container;
    public final TextView countText;
    public final TextView emptyText;
    public final ConstraintLayout headerLayout;
    public final LinearLayout footerRow;
    public final LinearLayout actionRow;
    public final RecyclerView list;
    public final TextView hintText;
    public final TextView nameText;
    public final TextView statusText;
    public final TextView subtitleText;
    public final TextView timeText;
    /**
     * Private; getRoot returns it typed as LinearLayout, and it is the same object bind received.
     */
    private final LinearLayout root;

    /**
     * Parameters follow the lookup order in bind, not the field declaration order. Many share the
     * TextView type, so swapping two of them would still compile and silently point fields at the
     * wrong views.
     */
    private ConnectBannerBinding2(
            LinearLayout root,
            TextView nameText,
            ConnectWABanner banner,
            TextView subtitleText,
            TextView statusText,
            ImageView avatarImage,
            ConstraintLayout headerLayout,
            TextView timeText,
            TextView countText,
            LinearLayout actionRow,
            LinearLayout footerRow,
            FrameLayout container,
            TextView emptyText,
            TextView hintText,
            RecyclerView list) {
        this.root = root;
        this.nameText = nameText;
        this.banner = banner;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.avatarImage = avatarImage;
        this.headerLayout = headerLayout;
        this.timeText = timeText;
        this.countText = countText;
        this.actionRow = actionRow;
        this.footerRow = footerRow;
        this.container = container;
        this.emptyText = emptyText;
        this.hintText = hintText;
        this.list = list;
    }

    /**
     * Each lookup is nested inside the previous null check, so a later view is searched for only
     * once every earlier one exists. The search order matches the order of the constructor
     * parameters.
     */
    public static ConnectBannerBinding2 bind(View view) {
        // Tracks the id being looked up so the single throw can report it. For example, if the
        // first eight lookups succeed and actionRow is absent, id is 2131363586 when control
        // reaches the throw.
        int id = 2131362033;
        TextView nameText = (TextView) ViewBindings.findChildViewById(view, 2131362033);
        if (nameText != null) {
            id = 2131362238;
            ConnectWABanner banner = (ConnectWABanner) ViewBindings.findChildViewById(view, 2131362238);
            if (banner != null) {
                id = 2131362366;
                TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, 2131362366);
                if (subtitleText != null) {
                    id = 2131362376;
                    TextView statusText = (TextView) ViewBindings.findChildViewById(view, 2131362376);
                    if (statusText != null) {
                        id = 2131362460;
                        ImageView avatarImage = (ImageView) ViewBindings.findChildViewById(view, 2131362460);
                        if (avatarImage != null) {
                            id = 2131363300;
                            ConstraintLayout headerLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131363300);
                            if (headerLayout != null) {
                                id = 2131363310;
                                TextView timeText = (TextView) ViewBindings.findChildViewById(view, 2131363310);
                                if (timeText != null) {
                                    id = 2131363464;
                                    TextView countText = (TextView) ViewBindings.findChildViewById(view, 2131363464);
                                    if (countText != null) {
                                        id = 2131363586;
                                        LinearLayout actionRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131363586);
                                        if (actionRow != null) {
                                            // actionRow, footerRow, container and emptyText have
                                            // adjacent numeric ids, yet each is still checked on
                                            // its own; a missing footerRow reports 2131363587, not
                                            // the id of the row before it.
                                            id = 2131363587;
                                            LinearLayout footerRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131363587);
                                            if (footerRow != null) {
                                                id = 2131363588;
                                                FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(view, 2131363588);
                                                if (container != null) {
                                                    id = 2131363589;
                                                    TextView emptyText = (TextView) ViewBindings.findChildViewById(view, 2131363589);
                                                    if (emptyText != null) {
                                                        id = 2131363614;
                                                        TextView hintText = (TextView) ViewBindings.findChildViewById(view, 2131363614);
                                                        if (hintText != null) {
                                                            id = 2131363767;
                                                            RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, 2131363767);
                                                            if (list != null) {
                                                                // The root cast throws ClassCastException if the
                                                                // layout's top view is not a LinearLayout, even
                                                                // though every child was found.
                                                                return new ConnectBannerBinding2(
                                                                        (LinearLayout) view,
                                                                        nameText,
                                                                        banner,
                                                                        subtitleText,
                                                                        statusText,
                                                                        avatarImage,
                                                                        headerLayout,
                                                                        timeText,
                                                                        countText,
                                                                        actionRow,
                                                                        footerRow,
                                                                        container,
                                                                        emptyText,
                                                                        hintText,
                                                                        list);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed check; getResourceName turns the stored id into a readable
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ConnectBannerBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the returned View is the layout's own root, which bind
        // requires; a non-null parent still supplies layout params.
        View view = inflater.inflate(2131558712, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
