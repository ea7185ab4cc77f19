/*
 * Binds the layout R.layout.layout_content_panel, a ConstraintLayout root holding thirty required
 * descendants: frames, linear and relative containers, images, text, cards, a list, a switch, a
 * tag flow and a loading view. inflate creates the view tree and passes its root to bind. bind
 * resolves every child by id in a fixed sequence and hands the results by position to the private
 * constructor. If any child is absent, construction stops at the first gap and a
 * NullPointerException names that id, so no partly filled binding ever exists. Instances hold only
 * final view references and keep no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.internal.FlowLayout;
import com.calrolin.uikit.widget.loading.LoadingView;

public final class ContentPanelBinding implements ViewBinding {
    /**
     * Every public field is non-null once bind returns, because bind constructs an instance only
     * after each lookup has produced a view.
     */
    public final RelativeLayout relativeContainer;

    public final LinearLayout linearCard;

    public final LinearLayout linearSection;

    public final LinearLayout linearTop;

    public final LinearLayout linearBottom;

    /**
     * The root is private and reachable only through getRoot. mainLayout below is a separate
     * ConstraintLayout found beneath the root, not the root itself.
     */
    private final ConstraintLayout rootLayout;

    public final ConstraintLayout mainLayout;

    public final ConstraintLayout constraintSection;

    /**
     * avatarImage, bannerImage and previewImage are drawee views from the com.facebook.drawee
     * package, distinct from the plain ImageView fields imageView and iconImage.
     */
    public final SimpleDraweeView avatarImage;

    public final MaterialCardView materialCard;

    public final FrameLayout frameTop;

    public final FrameLayout frameBottom;

    public final FrameLayout frameSection;

    public final FrameLayout frameMiddle;

    public final FrameLayout frameA;

    public final FrameLayout frameB;

    public final FrameLayout frameFooter;

    public final SimpleDraweeView bannerImage;

    public final SimpleDraweeView previewImage;

    public final RecyclerView recyclerList;

    public final ImageView imageView;

    public final ImageView iconImage;

    public final TextView titleText;

    public final TextView captionText;

    public final TextView descriptionText;

    public final TextView labelText;

    public final TextView valueText;

    public final CardView cardView;

    public final FlowLayout flowTags;

    public final LoadingView loadingView;

    public final SwitchCompat switchToggle;

    /**
     * The parameters follow bind's lookup order rather than field order. Five TextView, seven
     * FrameLayout, four LinearLayout and three SimpleDraweeView parameters share types, so a
     * positional swap compiles yet binds the wrong view; this list and the call in bind must be
     * edited together.
     */
    private ContentPanelBinding(ConstraintLayout rootLayout, ConstraintLayout mainLayout, ImageView imageView,
            FrameLayout frameTop, LoadingView loadingView, FrameLayout frameBottom,
            RelativeLayout relativeContainer, TextView titleText, LinearLayout linearTop,
            ConstraintLayout constraintSection, FrameLayout frameSection, LinearLayout linearSection,
            FrameLayout frameMiddle, SimpleDraweeView avatarImage, SimpleDraweeView bannerImage,
            LinearLayout linearBottom, FrameLayout frameFooter, RecyclerView recyclerList,
            SwitchCompat switchToggle, TextView labelText, TextView valueText, CardView cardView,
            LinearLayout linearCard, TextView captionText, MaterialCardView materialCard,
            TextView descriptionText, FrameLayout frameA, FrameLayout frameB, SimpleDraweeView previewImage,
            ImageView iconImage, FlowLayout flowTags) {
        // Each field is final and set exactly once here, so the order of these assignments has no
        // effect.
        this.rootLayout = rootLayout;
        this.relativeContainer = relativeContainer;
        this.linearCard = linearCard;
        this.linearSection = linearSection;
        this.linearTop = linearTop;
        this.linearBottom = linearBottom;
        this.mainLayout = mainLayout;
        this.constraintSection = constraintSection;
        this.avatarImage = avatarImage;
        this.materialCard = materialCard;
        this.frameTop = frameTop;
        this.frameBottom = frameBottom;
        this.frameSection = frameSection;
        this.frameMiddle = frameMiddle;
        this.frameA = frameA;
        this.frameB = frameB;
        this.frameFooter = frameFooter;
        this.bannerImage = bannerImage;
        this.previewImage = previewImage;
        this.recyclerList = recyclerList;
        this.imageView = imageView;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.captionText = captionText;
        this.descriptionText = descriptionText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.cardView = cardView;
        this.flowTags = flowTags;
        this.loadingView = loadingView;
        this.switchToggle = switchToggle;
    }

    /**
     * Returns the same object bind received, typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ContentPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the parent generate the root's layout
        // params, while attachment is left to the explicit addView below.
        View root = inflater.inflate(R.layout.layout_content_panel, parent, false);
        // parent is marked nullable, but this branch calls addView on it, so callers that pass
        // true must also pass a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attachment, so when a child is missing the exception is thrown with
        // the root already added to parent.
        return bind(root);
    }

    @NonNull
    public static ContentPanelBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child view that is missing.
        int id;
        // With the lookup order used here, a layout lacking both switchToggle (eighteenth) and
        // flowTags (thirtieth) breaks out at switchToggle, and flowTags is never searched for.
        missingId: {
            id = R.id.mainLayout;
            // The view type is inferred from the variable, so a view of another class under this
            // id throws ClassCastException on assignment instead of taking the null branch.
            ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.frameTop;
            FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
            if (frameTop == null) {
                break missingId;
            }

            id = R.id.loadingView;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.frameBottom;
            FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
            if (frameBottom == null) {
                break missingId;
            }

            id = R.id.relativeContainer;
            RelativeLayout relativeContainer = ViewBindings.findChildViewById(rootView, id);
            if (relativeContainer == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.linearTop;
            LinearLayout linearTop = ViewBindings.findChildViewById(rootView, id);
            if (linearTop == null) {
                break missingId;
            }

            id = R.id.constraintSection;
            ConstraintLayout constraintSection = ViewBindings.findChildViewById(rootView, id);
            if (constraintSection == null) {
                break missingId;
            }

            id = R.id.frameSection;
            FrameLayout frameSection = ViewBindings.findChildViewById(rootView, id);
            if (frameSection == null) {
                break missingId;
            }

            id = R.id.linearSection;
            LinearLayout linearSection = ViewBindings.findChildViewById(rootView, id);
            if (linearSection == null) {
                break missingId;
            }

            id = R.id.frameMiddle;
            FrameLayout frameMiddle = ViewBindings.findChildViewById(rootView, id);
            if (frameMiddle == null) {
                break missingId;
            }

            id = R.id.avatarImage;
            SimpleDraweeView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.bannerImage;
            SimpleDraweeView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }

            id = R.id.linearBottom;
            LinearLayout linearBottom = ViewBindings.findChildViewById(rootView, id);
            if (linearBottom == null) {
                break missingId;
            }

            id = R.id.frameFooter;
            FrameLayout frameFooter = ViewBindings.findChildViewById(rootView, id);
            if (frameFooter == null) {
                break missingId;
            }

            id = R.id.recyclerList;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            id = R.id.switchToggle;
            SwitchCompat switchToggle = ViewBindings.findChildViewById(rootView, id);
            if (switchToggle == null) {
                break missingId;
            }

            id = R.id.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.valueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.cardView;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.linearCard;
            LinearLayout linearCard = ViewBindings.findChildViewById(rootView, id);
            if (linearCard == null) {
                break missingId;
            }

            id = R.id.captionText;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.materialCard;
            MaterialCardView materialCard = ViewBindings.findChildViewById(rootView, id);
            if (materialCard == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.frameA;
            FrameLayout frameA = ViewBindings.findChildViewById(rootView, id);
            if (frameA == null) {
                break missingId;
            }

            id = R.id.frameB;
            FrameLayout frameB = ViewBindings.findChildViewById(rootView, id);
            if (frameB == null) {
                break missingId;
            }

            id = R.id.previewImage;
            SimpleDraweeView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            // iconImage is the twenty-ninth lookup, even though it shares the ImageView type with
            // imageView, the second. The sequence tracks the constructor signature, not view type.
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.flowTags;
            FlowLayout flowTags = ViewBindings.findChildViewById(rootView, id);
            if (flowTags == null) {
                break missingId;
            }

            // Runs only after all thirty lookups succeed; the cast then throws ClassCastException
            // if the root is any type other than ConstraintLayout.
            return new ContentPanelBinding((ConstraintLayout) rootView, mainLayout, imageView, frameTop,
                    loadingView, frameBottom, relativeContainer, titleText, linearTop, constraintSection,
                    frameSection, linearSection, frameMiddle, avatarImage, bannerImage, linearBottom,
                    frameFooter, recyclerList, switchToggle, labelText, valueText, cardView, linearCard,
                    captionText, materialCard, descriptionText, frameA, frameB, previewImage, iconImage,
                    flowTags);
        }
        // Reached only through a break, when id holds the first missing view's id; getResourceName
        // renders it in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers that must tolerate a layout without these children have to catch
        // NullPointerException from bind or inflate.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
