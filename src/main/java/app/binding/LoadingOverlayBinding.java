/*
 * Exposes the frames, loading indicator and TextViews of an overlay layout whose root is a
 * FrameLayout. bind walks the children in a fixed nested order and records each id so one trailing
 * throw can name the first missing one. It then checks adFrame, preparingFrame and successFrame
 * with separate immediate throws. Only when every lookup succeeds is the private constructor
 * called. inflate creates the layout, adds it to the parent on request and returns bind's result,
 * so both entry points share the same checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.AVLoadingIndicatorView;

public final class LoadingOverlayBinding implements ViewBinding {
    public final AVLoadingIndicatorView loader;
    public final FrameLayout actionFrame;
    public final FrameLayout bottomFrame;
    public final FrameLayout centerFrame;
    public final FrameLayout footerFrame;
    public final TextView messageText;
    public final TextView titleText;
    public final FrameLayout topFrame;

    public final FrameLayout adFrame;

    public final FrameLayout preparingFrame;

    public final FrameLayout successFrame;
    private final FrameLayout root;

    /**
     * Takes the views in bind's lookup order. Most parameters are FrameLayouts, so reordering two
     * of them would compile but bind the wrong views.
     */
    private LoadingOverlayBinding(
            FrameLayout root,
            FrameLayout topFrame,
            FrameLayout centerFrame,
            AVLoadingIndicatorView loader,
            FrameLayout bottomFrame,
            TextView titleText,
            TextView messageText,
            FrameLayout actionFrame,
            FrameLayout footerFrame, FrameLayout adFrame, FrameLayout preparingFrame, FrameLayout successFrame) {
        this.root = root;
        this.topFrame = topFrame;
        this.centerFrame = centerFrame;
        this.loader = loader;
        this.bottomFrame = bottomFrame;
        this.titleText = titleText;
        this.messageText = messageText;
        this.actionFrame = actionFrame;
        this.footerFrame = footerFrame;
        this.adFrame = adFrame;
        this.preparingFrame = preparingFrame;
        this.successFrame = successFrame;
    }

    /**
     * Each lookup depends on the previous non-null check, so no lookup after a missing view is
     * attempted.
     */
    public static LoadingOverlayBinding bind(View view) {
        // Updated before each of the first eight lookups. For example, when topFrame, centerFrame
        // and loader are found but bottomFrame is not, the throw names 2131362195.
        int id = 2131361918;
        FrameLayout topFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131361918);
        if (topFrame != null) {
            id = 2131361922;
            FrameLayout centerFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131361922);
            if (centerFrame != null) {
                id = 2131361995;
                AVLoadingIndicatorView loader = (AVLoadingIndicatorView) ViewBindings.findChildViewById(view, 2131361995);
                if (loader != null) {
                    // The same numeric id is used for the ImageButton in ButtonPanelBinding. Ids
                    // can be shared across layouts, but here the view found must be a FrameLayout
                    // or the cast throws.
                    id = 2131362195;
                    FrameLayout bottomFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131362195);
                    if (bottomFrame != null) {
                        id = 2131363372;
                        TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131363372);
                        if (titleText != null) {
                            id = 2131363373;
                            TextView messageText = (TextView) ViewBindings.findChildViewById(view, 2131363373);
                            if (messageText != null) {
                                id = 2131363375;
                                FrameLayout actionFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131363375);
                                if (actionFrame != null) {
                                    id = 2131363802;
                                    FrameLayout footerFrame = (FrameLayout) ViewBindings.findChildViewById(view, 2131363802);
                                    if (footerFrame != null) {
                                        // From here each view is looked up by an R.id constant,
                                        // and a miss throws immediately with that id's name. The
                                        // shared id is not updated, so it still holds the
                                        // footerFrame id.
                                        FrameLayout adFrame = ViewBindings.findChildViewById(view, R.id.ad_frame);
                                        if (adFrame == null) {
                                            throw new NullPointerException("Missing required view with ID: "
                                                    .concat(view.getResources().getResourceName(R.id.ad_frame)));
                                        }
                                        FrameLayout preparingFrame = ViewBindings.findChildViewById(view, R.id.preparing_frame);
                                        if (preparingFrame == null) {
                                            throw new NullPointerException("Missing required view with ID: "
                                                    .concat(view.getResources().getResourceName(R.id.preparing_frame)));
                                        }
                                        FrameLayout successFrame = ViewBindings.findChildViewById(view, R.id.success_frame);
                                        if (successFrame == null) {
                                            throw new NullPointerException("Missing required view with ID: "
                                                    .concat(view.getResources().getResourceName(R.id.success_frame)));
                                        }
                                        // The root is cast to FrameLayout last; a different root
                                        // type throws ClassCastException even though all children
                                        // were found.
                                        return new LoadingOverlayBinding(
                                                (FrameLayout) view,
                                                topFrame,
                                                centerFrame,
                                                loader,
                                                bottomFrame,
                                                titleText,
                                                messageText,
                                                actionFrame,
                                                footerFrame, adFrame, preparingFrame, successFrame);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only from a failed check among the first eight lookups, because the last three
        // frames throw on their own.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static LoadingOverlayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the return value is the overlay's own root, which bind casts;
        // attaching, if asked, happens right after.
        View view = inflater.inflate(2131558545, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
