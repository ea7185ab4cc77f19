/*
 * Holds references to the child views of an ad card layout whose root is a FrameLayout, so callers
 * can reach those views without searching the tree again. The static bind method looks up each
 * required child in a fixed order. At the first one it cannot find, it throws a
 * NullPointerException naming that id's resource; otherwise it passes the root and the found views
 * to the private constructor. The fields are final and set only there, and getRoot returns the
 * same view that bind received.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

public final class AdCardBinding implements ViewBinding {

    public final RectFrameLayout adFrame;

    public final ImageView badgeImage;

    public final ImageView closeImage;

    public final SimpleDraweeView photo;

    /**
     * Private and exposed only through getRoot, which narrows the ViewBinding return type to
     * FrameLayout.
     */
    private final FrameLayout root;

    public final TextView titleText;

    public final TextView memeInput;

    public final ImageView text;

    public final FrameLayout editorContainer;

    private AdCardBinding(FrameLayout root, RectFrameLayout adFrame, TextView titleText, SimpleDraweeView photo, ImageView badgeImage, ImageView closeImage, TextView memeInput, ImageView text, FrameLayout editorContainer) {
        this.root = root;
        this.adFrame = adFrame;
        this.titleText = titleText;
        this.photo = photo;
        this.badgeImage = badgeImage;
        this.closeImage = closeImage;
        this.memeInput = memeInput;
        this.text = text;
        this.editorContainer = editorContainer;
    }

    /**
     * The first five lookups share the id variable so the single throw at the end can name
     * whichever view was absent. The last three lookups throw at the point where they fail.
     */
    public static AdCardBinding bind(View view) {
        // Reassigned just before each of the first five lookups. For example, if adFrame is found
        // but titleText is not, id holds 2131363103 when the final throw runs, so the message
        // names that resource.
        int id = 2131362416;
        RectFrameLayout adFrame = (RectFrameLayout) ViewBindings.findChildViewById(view, 2131362416);
        if (adFrame != null) {
            id = 2131363103;
            TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131363103);
            if (titleText != null) {
                id = 2131363376;
                SimpleDraweeView photo = (SimpleDraweeView) ViewBindings.findChildViewById(view, 2131363376);
                if (photo != null) {
                    id = 2131363879;
                    ImageView badgeImage = (ImageView) ViewBindings.findChildViewById(view, 2131363879);
                    if (badgeImage != null) {
                        id = 2131363921;
                        ImageView closeImage = (ImageView) ViewBindings.findChildViewById(view, 2131363921);
                        if (closeImage != null) {
                            // From here each lookup uses a named R.id constant and throws on its
                            // own, leaving the shared id variable untouched.
                            TextView memeInput = ViewBindings.findChildViewById(view, R.id.meme_input);
                            if (memeInput == null) {
                                throw new NullPointerException("Missing required view with ID: "
                                        .concat(view.getResources().getResourceName(R.id.meme_input)));
                            }
                            ImageView text = ViewBindings.findChildViewById(view, R.id.text);
                            if (text == null) {
                                throw new NullPointerException("Missing required view with ID: "
                                        .concat(view.getResources().getResourceName(R.id.text)));
                            }
                            FrameLayout editorContainer = ViewBindings.findChildViewById(view, R.id.editor_container);
                            if (editorContainer == null) {
                                throw new NullPointerException("Missing required view with ID: "
                                        .concat(view.getResources().getResourceName(R.id.editor_container)));
                            }
                            // The root is cast only after every child is found; if the passed view
                            // is not a FrameLayout, this cast throws ClassCastException.
                            return new AdCardBinding((FrameLayout) view, adFrame, titleText, photo, badgeImage, closeImage, memeInput, text, editorContainer);
                        }
                    }
                }
            }
        }
        // Reached only when one of the first five lookups fails, because the last three throw
        // before control can get here.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
