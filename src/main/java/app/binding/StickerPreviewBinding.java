/*
 * Collects the child views of a layout whose root is a FrameLayout: frames, two ConstraintLayouts,
 * TextViews, an icon, and two separate sets of five SimpleDraweeViews. bind is the only way to get
 * an instance. It resolves the first thirteen children in a nested chain that records the current
 * id for one shared failure message. It then resolves the remaining ten one at a time, each
 * throwing at once with its own resource name. Only when every lookup succeeds does it cast the
 * root and call the private constructor, whose field assignments are the whole state.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;

public final class StickerPreviewBinding implements ViewBinding {
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout footerLayout;
    /**
     * Private; getRoot returns it as FrameLayout, and it is the very view handed to bind.
     */
    private final FrameLayout root;
    public final FrameLayout frame;
    public final FrameLayout overlay;
    public final TextView descText;
    public final TextView labelText;
    public final TextView titleText;
    public final ImageView iconImage;
    /**
     * previewOne through previewFive are found by numeric ids in the nested chain, while
     * thumbnail1 through thumbnail5 below are found later by named R.id constants; the two sets
     * are separate fields filled by separate lookups.
     */
    public final SimpleDraweeView previewOne;
    public final SimpleDraweeView previewTwo;
    public final SimpleDraweeView previewThree;
    public final SimpleDraweeView previewFour;
    public final SimpleDraweeView previewFive;

    /**
     * placeholderView and contentView are plain Views, so callers have only View methods on them
     * without a cast.
     */
    public final View placeholderView;

    public final View contentView;

    public final TextView packName;

    public final TextView authorName;

    public final TextView stickerCount;

    public final SimpleDraweeView thumbnail1;

    public final SimpleDraweeView thumbnail2;

    public final SimpleDraweeView thumbnail3;

    public final SimpleDraweeView thumbnail4;

    public final SimpleDraweeView thumbnail5;

    /**
     * Parameters follow bind's lookup order rather than the field order. Many share a type, such
     * as TextView, SimpleDraweeView or FrameLayout, so a swapped argument would compile and point
     * a field at the wrong view.
     */
    private StickerPreviewBinding(
            FrameLayout root,
            FrameLayout frame,
            TextView titleText,
            ConstraintLayout contentLayout,
            FrameLayout overlay,
            SimpleDraweeView previewOne,
            SimpleDraweeView previewTwo,
            SimpleDraweeView previewThree,
            SimpleDraweeView previewFour,
            SimpleDraweeView previewFive,
            ConstraintLayout footerLayout,
            ImageView iconImage,
            TextView labelText,
            TextView descText, View placeholderView, View contentView, TextView packName, TextView authorName, TextView stickerCount, SimpleDraweeView thumbnail1, SimpleDraweeView thumbnail2, SimpleDraweeView thumbnail3, SimpleDraweeView thumbnail4, SimpleDraweeView thumbnail5) {
        this.root = root;
        this.frame = frame;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.overlay = overlay;
        this.previewOne = previewOne;
        this.previewTwo = previewTwo;
        this.previewThree = previewThree;
        this.previewFour = previewFour;
        this.previewFive = previewFive;
        this.footerLayout = footerLayout;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.descText = descText;
        this.placeholderView = placeholderView;
        this.contentView = contentView;
        this.packName = packName;
        this.authorName = authorName;
        this.stickerCount = stickerCount;
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
        this.thumbnail3 = thumbnail3;
        this.thumbnail4 = thumbnail4;
        this.thumbnail5 = thumbnail5;
    }

    /**
     * Lookups run strictly in sequence. Each one sits inside the previous null check, so a missing
     * early view stops the search before later views are tried.
     */
    public static StickerPreviewBinding bind(View view) {
        // Holds the id of the current lookup in the first chain. For example, if frame, titleText
        // and contentLayout are found but overlay is not, the trailing throw names 2131362427.
        int id = 2131361954;
        FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(view, 2131361954);
        if (frame != null) {
            id = 2131362033;
            // The same numeric id is bound as nameText in ConnectBannerBinding2; ids can repeat
            // across layouts, and each binding searches only under its own root.
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131362033);
            if (titleText != null) {
                id = 2131362301;
                ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362301);
                if (contentLayout != null) {
                    id = 2131362427;
                    FrameLayout overlay = (FrameLayout) ViewBindings.findChildViewById(view, 2131362427);
                    if (overlay != null) {
                        id = 2131362693;
                        // The five preview lookups do not use a loop. Each has its own id and null
                        // check, so a missing previewThree reports 2131362699 and the later
                        // previews are never searched.
                        SimpleDraweeView previewOne = (SimpleDraweeView) ViewBindings.findChildViewById(view, 2131362693);
                        if (previewOne != null) {
                            id = 2131362696;
                            SimpleDraweeView previewTwo = (SimpleDraweeView) ViewBindings.findChildViewById(view, 2131362696);
                            if (previewTwo != null) {
                                id = 2131362699;
                                SimpleDraweeView previewThree = (SimpleDraweeView) ViewBindings.findChildViewById(view, 2131362699);
                                if (previewThree != null) {
                                    id = 2131362702;
                                    SimpleDraweeView previewFour = (SimpleDraweeView) ViewBindings.findChildViewById(view, 2131362702);
                                    if (previewFour != null) {
                                        id = 2131362705;
                                        SimpleDraweeView previewFive = (SimpleDraweeView) ViewBindings.findChildViewById(view, 2131362705);
                                        if (previewFive != null) {
                                            id = 2131362712;
                                            ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131362712);
                                            if (footerLayout != null) {
                                                id = 2131363359;
                                                ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, 2131363359);
                                                if (iconImage != null) {
                                                    id = 2131363765;
                                                    // CardListBinding resolves this id as a
                                                    // RecyclerView; here the view found is cast to
                                                    // TextView, so in this layout it must be a TextView.
                                                    TextView labelText = (TextView) ViewBindings.findChildViewById(view, 2131363765);
                                                    if (labelText != null) {
                                                        id = 2131363976;
                                                        // The same numeric id serves as a title in
                                                        // CardPairBinding and as actionText in
                                                        // ItemInfoBinding; here too a TextView is expected
                                                        // under it.
                                                        TextView descText = (TextView) ViewBindings.findChildViewById(view, 2131363976);
                                                        if (descText != null) {
                                                            // From here the id variable is no longer updated.
                                                            // Each remaining lookup throws directly with the
                                                            // resource name of its own R.id constant, so the
                                                            // message still names the exact view.
                                                            View placeholderView = ViewBindings.findChildViewById(view, R.id.placeholder_view);
                                                            if (placeholderView == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.placeholder_view)));
                                                            }
                                                            View contentView = ViewBindings.findChildViewById(view, R.id.content_view);
                                                            if (contentView == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.content_view)));
                                                            }
                                                            TextView packName = ViewBindings.findChildViewById(view, R.id.pack_name);
                                                            if (packName == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.pack_name)));
                                                            }
                                                            TextView authorName = ViewBindings.findChildViewById(view, R.id.author_name);
                                                            if (authorName == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.author_name)));
                                                            }
                                                            TextView stickerCount = ViewBindings.findChildViewById(view, R.id.sticker_count);
                                                            if (stickerCount == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.sticker_count)));
                                                            }
                                                            // thumbnail1 to thumbnail5 are checked one after
                                                            // another. If thumbnail1 to thumbnail3 exist but
                                                            // thumbnail4 does not, the exception names
                                                            // R.id.thumbnail4 and thumbnail5 is never searched.
                                                            SimpleDraweeView thumbnail1 = ViewBindings.findChildViewById(view, R.id.thumbnail1);
                                                            if (thumbnail1 == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.thumbnail1)));
                                                            }
                                                            SimpleDraweeView thumbnail2 = ViewBindings.findChildViewById(view, R.id.thumbnail2);
                                                            if (thumbnail2 == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.thumbnail2)));
                                                            }
                                                            SimpleDraweeView thumbnail3 = ViewBindings.findChildViewById(view, R.id.thumbnail3);
                                                            if (thumbnail3 == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.thumbnail3)));
                                                            }
                                                            SimpleDraweeView thumbnail4 = ViewBindings.findChildViewById(view, R.id.thumbnail4);
                                                            if (thumbnail4 == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.thumbnail4)));
                                                            }
                                                            SimpleDraweeView thumbnail5 = ViewBindings.findChildViewById(view, R.id.thumbnail5);
                                                            if (thumbnail5 == null) {
                                                                throw new NullPointerException("Missing required view with ID: "
                                                                        .concat(view.getResources().getResourceName(R.id.thumbnail5)));
                                                            }
                                                            // Reached only after all 23 child lookups return
                                                            // non-null. The FrameLayout cast of the root comes
                                                            // last and throws ClassCastException for any other
                                                            // root type.
                                                            return new StickerPreviewBinding(
                                                                    (FrameLayout) view,
                                                                    frame,
                                                                    titleText,
                                                                    contentLayout,
                                                                    overlay,
                                                                    previewOne,
                                                                    previewTwo,
                                                                    previewThree,
                                                                    previewFour,
                                                                    previewFive,
                                                                    footerLayout,
                                                                    iconImage,
                                                                    labelText,
                                                                    descText, placeholderView, contentView, packName, authorName, stickerCount, thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5);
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
        // Reached only from a failed check in the first chain, since the later ten lookups throw
        // on their own; id then holds the first id that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the same FrameLayout on every call, since root is final and set only in the
     * constructor.
     */
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
